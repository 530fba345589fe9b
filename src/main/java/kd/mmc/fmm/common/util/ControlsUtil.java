/*
 * Sets or clears the required-input flag on the field control found under fieldKey in the given
 * view, and does nothing when the view has no control for that key.
 */
package kd.mmc.fmm.common.util;

import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;

/**
 * 界面控件工具
 */
public class ControlsUtil {
    /**
     * 设置字段控件是否必录
     * @param entryKey 字段所在分录，表头字段传空
     */
    public static void setCtrlMustInput(IFormView view, String fieldKey, String entryKey, boolean mustInput) {
        FieldEdit edit = view.getControl(fieldKey);
        if (edit != null) {
            edit.setMustInput(mustInput);
        }
    }
}
