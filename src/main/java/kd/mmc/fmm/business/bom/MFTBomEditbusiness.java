package kd.mmc.fmm.business.bom;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/**
 * 物料清单编辑业务
 */
public class MFTBomEditbusiness {

    /**
     * 设置分录控制：选项类组件（组件类型非A）录入特征类，库存类组件不录入
     */
    public static void setEntryFieldInput(DynamicObject entryRow, String purpose, IFormView view, IDataModel model, boolean isEnable, int rowIndex) {
        if (entryRow == null) {
            return;
        }
        boolean stock = "A".equals(entryRow.getString("entrytype"));
        view.setEnable(isEnable && !stock, rowIndex, new String[] {"featuretype"});
    }
}
