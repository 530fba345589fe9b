// Stand-in for the Kingdee Cosmic platform: an operation invoked on a form, with its key and option.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class FormOperate extends AbstractOperate {
    private final String operateKey;
    private OperateOption option = OperateOption.create();
    private kd.bos.form.IFormView view;

    public FormOperate(String operateKey, String type) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public kd.bos.form.IFormView getView() {
        return view;
    }

    public void setView(kd.bos.form.IFormView view) {
        this.view = view;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }
}
