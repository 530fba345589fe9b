// Stand-in for the Kingdee Cosmic platform: the base of form operations.
package kd.bos.form.operate;

public abstract class AbstractOperate {
    public abstract String getOperateKey();
}
