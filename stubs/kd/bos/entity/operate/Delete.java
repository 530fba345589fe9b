// Stand-in for the Kingdee Cosmic platform: the delete operation.
package kd.bos.entity.operate;

public class Delete extends DefaultEntityOperate {
    public Delete(String operateKey, String type) {
        super(operateKey, type);
    }
}
