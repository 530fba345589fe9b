// Stand-in for the Kingdee Cosmic platform: parameters to show a bill, new or by pk.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
        setStatus(OperationStatus.EDIT);
    }
}
