// Stand-in for the Kingdee Cosmic platform: checks before an assign operation on base data: the records must exist, be audited and share one control strategy.
package kd.bos.form.plugin.bdctrl.validator;


import kd.bos.form.IFormView;

public class BaseDataCancelAssignPreValidator extends BaseDataAssignPreValidator {
    public BaseDataCancelAssignPreValidator(IFormView view, String entityNumber, String opType) {
        super(view, entityNumber, opType);
    }
}
