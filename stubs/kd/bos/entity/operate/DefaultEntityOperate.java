// Stand-in for the Kingdee Cosmic platform: an operation on an entity's data.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class DefaultEntityOperate extends FormOperate {
    public DefaultEntityOperate(String operateKey, String type) {
        super(operateKey, type);
    }
}
