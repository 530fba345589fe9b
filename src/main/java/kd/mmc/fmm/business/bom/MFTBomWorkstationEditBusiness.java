/*
 * Moves the component entry's focus to the given row and refreshes its workstation sub-entry, and
 * a negative row leaves both unchanged.
 */
package kd.mmc.fmm.business.bom;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/**
 * 生产BOM：组件工作站页签
 */
public class MFTBomWorkstationEditBusiness {
    /** 显示焦点组件行的工作站子分录 */
    public static void showTabPage(IFormView view, IDataModel model, int rowIndex) {
        if (rowIndex < 0) {
            return;
        }
        model.setEntryCurrentRowIndex("entry", rowIndex);
        view.updateView("workstationentry");
    }
}
