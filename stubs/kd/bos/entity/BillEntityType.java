// Stand-in for the Kingdee Cosmic platform: the type of a bill, which names its main-org field.
package kd.bos.entity;

public class BillEntityType extends MainEntityType {
    private String mainOrg;

    public BillEntityType(String name) {
        super(name);
    }

    public String getMainOrg() {
        return mainOrg;
    }

    public void setMainOrg(String mainOrg) {
        this.mainOrg = mainOrg;
    }
}
