// Stand-in for the Kingdee Cosmic platform: the submit operation.
package kd.bos.entity.operate;

public class Submit extends DefaultEntityOperate {
    public Submit(String operateKey, String type) {
        super(operateKey, type);
    }
}
