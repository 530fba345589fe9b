/*
 * Static helpers that the production BOM edit form calls to set must-input and enabled states,
 * build F7 filters, carry values over from a chosen material and clear the bill after a BOM type
 * change. They read the bill through the model and MMCUtils and write back through the model or
 * the view. Must-input always goes through setMustInput, which the super BOM helper also uses.
 * Material production info is picked by findMftInfo.
 */
package kd.mmc.fmm.business.bom;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.mmc.fmm.common.enums.MFTBOMEntryTypeEnum;
import kd.mmc.fmm.common.util.MMCUtils;

/**
 * 生产BOM编辑界面业务：必录、可用性、过滤与带出
 */
public class MFTBomEditbusiness {
    /** 表头物料启用版本或BOM类型启用版本时，表头版本必录 */
    public static void matOrMatId(DynamicObject bomType, IFormView view) {
        // Passes the header materialid object itself, unlike setBOMVersionMustInput, which reads
        // the version flag from the material's masterid.
        DynamicObject material = MMCUtils.getDataModelDynamicObjectData(view.getModel(), "materialid");
        setMustInput(view, "version", isVersionEnable(bomType, material));
    }

    /** 表体物料版本必录：BOM类型启用版本，或组件物料启用物料版本 */
    public static void setEntryType(DynamicObject bomType, IFormView view, IDataModel model) {
        // Starts from the BOM type flag and ORs in each row's component flag, so a single row is
        // enough to make the whole column required. An empty entry leaves only the type flag.
        boolean mustInput = MMCUtils.getDynamicObjectBooleanData(bomType, "isversion");
        for (DynamicObject row : model.getEntryEntity("entry")) {
            mustInput |= MMCUtils.getDynamicObjectBooleanData(row.getDynamicObject("entrymaterialid"), "isenablematerialversion");
        }
        setMustInput(view, "entryversion", mustInput);
    }

    /** 表体物料属性与跳层：仅库存类组件可编辑；切换类型时非库存类组件清除跳层 */
    public static void isEntryMatInfoEnable(DynamicObject bomType, IFormView view, IDataModel model, boolean flag) {
        // Storage rows have entrytype A. Each row's material attribute is enabled or disabled, and
        // with flag true, non-storage rows that had jump level set have it cleared through the
        // model.
        DynamicObjectCollection rows = model.getEntryEntity("entry");
        for (int row = 0; row < rows.size(); row++) {
            boolean storage = MFTBOMEntryTypeEnum.STORAGE.getValue().equals(rows.get(row).getString("entrytype"));
            view.setEnable(storage, row, "entrymaterialattr");
            if (flag && !storage && rows.get(row).getBoolean("entryisjumplevel")) {
                model.setValue("entryisjumplevel", false, row);
            }
        }
    }

    /** 组件存在可用子BOM时标记"有BOM"（超链接） */
    public static void setHasEntryBom(IDataModel model) {
        // Without a creation org, every row gets an empty mark.
        DynamicObject createOrg = MMCUtils.getDataModelDynamicObjectData(model, "createorg");
        for (DynamicObject row : model.getEntryEntity("entry")) {
            DynamicObject material = row.getDynamicObject("entrymaterialid");
            // A sub-BOM counts when it is visible to the creation org, has the row's material and
            // the same version, auxiliary property and configured code keys, is enabled and has
            // status C. The mark is set on the row object directly, not through model.setValue.
            boolean hasBom = createOrg != null && material != null && QueryServiceHelper.exists("pdm_mftbom", new QFilter[] {
                BaseDataServiceHelper.getBaseDataFilter("pdm_mftbom", createOrg.getLong("id")),
                new QFilter("materialid", "=", material.getLong("id")),
                new QFilter("version", "=", MMCUtils.getDynamicObjectPK(row.getDynamicObject("entryversion"))),
                new QFilter("auxproperty", "=", MMCUtils.getDynamicObjectPK(row.getDynamicObject("entryauxproperty"))),
                new QFilter("configuredcode", "=", MMCUtils.getDynamicObjectPK(row.getDynamicObject("entryconfiguredcode"))),
                new QFilter("enable", "=", "1"), new QFilter("status", "=", "C")});
            row.set("hasbom", hasBom ? "有BOM" : "");
        }
    }

    /** BOM版本F7：该物料已审核可用的版本 */
    public static QFilter createVerFilter(DynamicObject bomType, DynamicObject material) {
        // With no material, null is returned instead of a filter.
        if (material == null) {
            return null;
        }
        return new QFilter("material", "=", material.getPkValue()).and("status", "=", "C").and("enable", "=", "1");
    }

    /** 组件物料F7：不可选产品自身；标准BOM不可选配置类物料 */
    public static QFilter filterEntryMaterial(DynamicObject headerMaterial, DynamicObject bomType) {
        // Excludes the header material itself and, when the type's purpose is not B, configuration
        // property 3. With no header material and purpose A, only the second part remains. With
        // neither a material nor a type, null is returned.
        QFilter filter = (headerMaterial == null ? null : new QFilter("id", "!=", headerMaterial.getPkValue()));
        if (bomType != null && !"B".equals(bomType.getString("purpose"))) {
            QFilter notConfig = new QFilter("configproperties", "not in", new String[] {"3"});
            filter = (filter == null ? notConfig : filter.and(notConfig));
        }
        return filter;
    }

    /** 表头物料编码带出生产信息与基本单位 */
    public static void setMaterialInfoByMaterial(IDataModel model, DynamicObject createOrg, DynamicObject material) {
        if (material == null) {
            model.setValue("material", null);
            return;
        }
        DynamicObject mftInfo = findMftInfo(material, createOrg);
        // material is written only when the found record differs from the current one, while
        // qtybaseunit is set either way.
        if (mftInfo != null && MMCUtils.getDynamicObjectPK(MMCUtils.getDataModelDynamicObjectData(model, "material")).longValue() != MMCUtils.getDynamicObjectPK(mftInfo).longValue()) {
            model.setValue("material", mftInfo.getPkValue());
        }
        model.setValue("qtybaseunit", MMCUtils.getDynamicObjectPK(material.getDynamicObject("baseunit")));
    }

    /** 表体物料编码带出：生产信息、编码、单位、配置属性 */
    public static void setEntryMaterialInfoByMaterial(IDataModel model, DynamicObject createOrg, ChangeData cd, int rowIndex, IFormView view) {
        // A cleared or non-object value empties entrymaterial and entrynumber. entryunit and
        // configproperties keep their values.
        DynamicObject material = (cd.getNewValue() instanceof DynamicObject ? (DynamicObject) cd.getNewValue() : null);
        if (material == null) {
            model.setValue("entrymaterial", null, rowIndex);
            model.setValue("entrynumber", "", rowIndex);
            return;
        }
        DynamicObject mftInfo = findMftInfo(material, createOrg);
        DynamicObject rowMftInfo = (DynamicObject) model.getValue("entrymaterial", rowIndex);
        // Applies the same compare-before-write rule as the header.
        if (mftInfo != null && MMCUtils.getDynamicObjectPK(rowMftInfo).longValue() != MMCUtils.getDynamicObjectPK(mftInfo).longValue()) {
            model.setValue("entrymaterial", mftInfo.getPkValue(), rowIndex);
        }
        model.setValue("entrynumber", material.getString("number"), rowIndex);
        model.setValue("entryunit", MMCUtils.getDynamicObjectPK(material.getDynamicObject("baseunit")), rowIndex);
        model.setValue("configproperties", material.getString("configproperties"), rowIndex);
    }

    /**
     * Queries every production info record whose masterid is the material and keeps the first one.
     * It then replaces that with each record whose createorg equals the given org, so the last
     * match wins. For records of orgs 10, 20 and 30, org 20 gives 20, while org 40 or no org gives
     * the first. No records gives null.
     */
    private static DynamicObject findMftInfo(DynamicObject material, DynamicObject createOrg) {
        QFilter filter = new QFilter("masterid", "=", material.getPkValue());
        DynamicObject found = null;
        for (DynamicObject info : QueryServiceHelper.query("bd_materialmftinfo", "id,createorg", filter.toArray())) {
            if (found == null || createOrg != null && info.getLong("createorg") == createOrg.getLong("id")) {
                found = info;
            }
        }
        return found;
    }

    /** 分录按组件类型与BOM用途控制：仅库存类组件可录物料属性，配置BOM可录配置属性 */
    public static void setEntryFieldInput(DynamicObject entryRow, String purpose, IFormView view, IDataModel model, boolean flag, int rowIndex) {
        // Does nothing for a missing row or when flag is false.
        if (entryRow == null || !flag) {
            return;
        }
        boolean storage = MFTBOMEntryTypeEnum.STORAGE.getValue().equals(entryRow.getString("entrytype"));
        view.setEnable(storage, rowIndex, "entrymaterialattr", "entryisjumplevel");
        // Configuration properties are editable only for purpose B.
        view.setEnable("B".equals(purpose), rowIndex, "configproperties");
    }

    /** 特征类型：有特征类型的组件为可选 */
    public static void setDefaultValueByFeatureType(IDataModel model, ChangeData cd, int rowIndex) {
        Object featureType = cd.getNewValue();
        // opt becomes true for a non-empty feature type and false when the feature type is
        // cleared.
        model.setValue("opt", featureType != null && !featureType.toString().isEmpty(), rowIndex);
    }

    /** 配置BOM（用途B） */
    public static boolean isConfigType(IDataModel model) {
        DynamicObject type = MMCUtils.getDataModelDynamicObjectData(model, "type");
        return "B".equals(MMCUtils.getDynamicObjectStringData(type, "purpose"));
    }

    /**
     * Writes the master id of the given production info into copentrymaterialid, or null when it
     * has no master.
     */
    public static void updateCopEntryMatId(IDataModel model, DynamicObject copMaterialInfo, int rowIndex) {
        DynamicObject master = MMCUtils.getDynamicObjectDynamicObjectData(copMaterialInfo, "masterid");
        model.setValue("copentrymaterialid", master == null ? null : master.getPkValue(), rowIndex);
    }

    /** 切换BOM类型后清空单据：保留类型与组织，清空产品与分录 */
    public static void reSetFormDFata(IDataModel model) {
        // The header fields are nulled in init mode, and the two entries are then emptied outside
        // it.
        model.beginInit();
        for (String key : new String[] {"material", "materialid", "version", "auxproperty", "configuredcode", "qtybaseunit", "optioncontrol"}) {
            model.setValue(key, null);
        }
        model.endInit();
        model.deleteEntryData("entry");
        model.deleteEntryData("copentry");
    }

    /** 物料启用辅助属性时辅助属性必录 */
    public static boolean isAuxpMustInput(DynamicObject material, DynamicObject bomType, DynamicObject createOrg) {
        DynamicObject master = MMCUtils.getDynamicObjectDynamicObjectData(material, "masterid");
        return bomType != null && MMCUtils.getDynamicObjectBooleanData(master, "isuseauxpty");
    }

    /**
     * Sets must-input for the whole field key, so one flag covers every row.
     */
    public static void setAuxpMustInput(IFormView view, IDataModel model, boolean mustInput, int rowIndex, String fieldKey) {
        setMustInput(view, fieldKey, mustInput);
    }

    public static void setEntryColAuxpMustImput(IFormView view, IDataModel model, String entryKey, DynamicObject bomType, String materialKey, String auxKey) {
        DynamicObject createOrg = MMCUtils.getDataModelDynamicObjectData(model, "createorg");
        boolean mustInput = false;
        // Any row whose material needs auxiliary properties makes the column required, and an
        // empty entry leaves it optional.
        for (DynamicObject row : model.getEntryEntity(entryKey)) {
            mustInput |= isAuxpMustInput(row.getDynamicObject(materialKey), bomType, createOrg);
        }
        setAuxpMustInput(view, model, mustInput, -1, auxKey);
    }

    /** 产品为标准配置件（配置属性2）时表头选配码可见且必录 */
    public static void showConfigCode(IFormView view, IDataModel model) {
        DynamicObject material = MMCUtils.getDataModelDynamicObjectData(model, "materialid");
        // Visibility and must-input of the configured code always change together.
        boolean show = "2".equals(MMCUtils.getDynamicObjectStringData(material, "configproperties"));
        view.setVisible(show, "configuredcode");
        setMustInput(view, "configuredcode", show);
    }

    public static void setBOMVersionMustInput(IFormView view, DynamicObject material, DynamicObject bomType) {
        // Reads the version flag from the material's masterid rather than from the material
        // itself.
        setMustInput(view, "version", isVersionEnable(bomType, MMCUtils.getDynamicObjectDynamicObjectData(material, "masterid")));
    }

    private static boolean isVersionEnable(DynamicObject bomType, DynamicObject material) {
        // Returns true when either the BOM type or the material enables versions, with missing
        // objects read through MMCUtils.
        return MMCUtils.getDynamicObjectBooleanData(bomType, "isversion") || MMCUtils.getDynamicObjectBooleanData(material, "isenablematerialversion");
    }

    /**
     * Package-private and also used by the super BOM helper. A key with no control on the view is
     * skipped.
     */
    static void setMustInput(IFormView view, String key, boolean mustInput) {
        FieldEdit edit = view.getControl(key);
        if (edit != null) {
            edit.setMustInput(mustInput);
        }
    }
}
