// Stand-in for the Kingdee Cosmic platform: the save operation.
package kd.bos.entity.operate;

public class Save extends DefaultEntityOperate {
    public Save(String operateKey, String type) {
        super(operateKey, type);
    }
}
