/*
 * Builds the launch parameter that opens a dynamic form as a modal dialog in a given operation
 * status. The parameter is only returned, so the caller still has to show it.
 */
package kd.pmc.pmts.common.helper;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * 打开表单的参数
 */
public class PmtsShowFormHelper {

    private PmtsShowFormHelper() {
    }

    /** 以模态方式打开的动态表单 */
    public static FormShowParameter createShowForm(String formId, OperationStatus status) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setStatus(status);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
