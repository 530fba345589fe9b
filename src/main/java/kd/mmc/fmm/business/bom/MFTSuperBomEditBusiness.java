/*
 * Keeps the super BOM form's match-control and feature-rule tab pages in step with the focused
 * component row and writes match-control edits back to that row.
 */
package kd.mmc.fmm.business.bom;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.form.IFormView;
import kd.mmc.fmm.common.util.MMCUtils;

/**
 * 超级BOM：匹配控制与特征规则页签
 */
public class MFTSuperBomEditBusiness {
    /** 把组件行带到匹配控制页（_optctl）或特征规则页（子分录） */
    public static void showTabPage(IFormView view, IDataModel model, int rowIndex, String tabPageKey) {
        DynamicObject row = model.getEntryRowEntity("entry", rowIndex);
        if (row == null) {
            return;
        }
        model.setEntryCurrentRowIndex("entry", rowIndex);
        model.beginInit();
        if ("tabpage_matchctlentry".equalsIgnoreCase(tabPageKey)) {
            // Row numbers are shown one-based, so row 0 shows as 1.
            model.setValue("entryseq_optctl", rowIndex + 1);
            model.setValue("opt_optctl", row.get("opt"));
        } else {
            model.setValue("entryseq_rulctl", rowIndex + 1);
        }
        model.endInit();
        // Only the feature rule tab refreshes the sub-entry, and every other key refreshes
        // opt_optctl.
        view.updateView("tabpage_chararule".equalsIgnoreCase(tabPageKey) ? "subentryentity" : "opt_optctl");
    }

    /** 产品为标准配置件时表头选配码必录 */
    public static void fieldMustInput(IFormView view, IDataModel model) {
        DynamicObject material = MMCUtils.getDataModelDynamicObjectData(model, "materialid");
        MFTBomEditbusiness.setMustInput(view, "configuredcode", "2".equals(MMCUtils.getDynamicObjectStringData(material, "configproperties")));
    }

    /** 匹配控制页字段改动写回组件行 */
    public static void changeOptVal(IFormView view, IDataModel model, String propertyName, int rowIndex, ChangeData cd) {
        if (rowIndex < 0) {
            return;
        }
        // Strips the _optctl suffix to find the row field, so opt_optctl writes opt. The property
        // name must end with that suffix.
        model.setValue(propertyName.substring(0, propertyName.length() - "_optctl".length()), cd.getNewValue(), rowIndex);
    }
}
