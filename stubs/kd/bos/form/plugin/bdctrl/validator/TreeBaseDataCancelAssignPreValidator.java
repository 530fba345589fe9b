// Stand-in for the Kingdee Cosmic platform: checks before an assign operation on base data: the records must exist, be audited and share one control strategy.
package kd.bos.form.plugin.bdctrl.validator;


import kd.bos.form.IFormView;

public class TreeBaseDataCancelAssignPreValidator extends BaseDataAssignPreValidator {
    public TreeBaseDataCancelAssignPreValidator(IFormView view, String entityNumber, Long orgId, String opType) {
        super(view, entityNumber, opType);
    }
}
