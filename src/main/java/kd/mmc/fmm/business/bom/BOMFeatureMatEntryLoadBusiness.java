/*
 * Gives the production BOM form one shared, stateless instance with two helpers. One shows the
 * feature material tab only for a BOM type whose configtype is A. The other refills a component
 * row's feature material entry from the material master.
 */
package kd.mmc.fmm.business.bom;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 生产BOM：特征物料页签
 */
public class BOMFeatureMatEntryLoadBusiness {
    private static final BOMFeatureMatEntryLoadBusiness INSTANCE = new BOMFeatureMatEntryLoadBusiness();

    public static BOMFeatureMatEntryLoadBusiness getInstance() {
        return INSTANCE;
    }

    /** 配置类BOM类型（configtype A）显示特征物料页签 */
    public void setFeatureEntryVisable(IFormView view, DynamicObject bomType) {
        view.setVisible(bomType != null && "A".equals(bomType.getString("configtype")), "featuremattab");
    }

    /** 组件行的特征物料：与组件物料同一特征类型的物料 */
    public void showMatEntry(DynamicObject entryRow) {
        if (entryRow == null) {
            return;
        }
        DynamicObjectCollection featureMats = entryRow.getDynamicObjectCollection("featurematentry");
        // Clearing first means repeated calls never stack rows, and a row without a feature type
        // ends up empty.
        featureMats.clear();
        String featureType = entryRow.getString("featuretype");
        if (featureType == null || featureType.isEmpty()) {
            return;
        }
        for (DynamicObject mat : QueryServiceHelper.query("bd_material", "id", new QFilter("featuretype", "=", featureType).toArray())) {
            // Adds one new row for each material id that has the same feature type.
            featureMats.addNew().set("featurematerial", mat.get("id"));
        }
    }
}
