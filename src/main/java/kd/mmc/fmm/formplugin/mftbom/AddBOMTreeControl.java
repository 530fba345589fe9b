/*
 * Dialog that lets the user choose which of five material columns a BOM tree shows. Each entry row
 * pairs a localized column label with a visible flag. Rows start from a JSON map passed in the
 * "control" custom parameter, or from fixed defaults when that parameter is absent. On OK, each
 * row's label is matched back to its property path, and the resulting map is returned to the
 * parent before the dialog closes. The label-to-key mapping in both directions relies on the same
 * ResManager resource ids, so a label changed in one place must change in all three. The show-all
 * and hide-all toolbar items touch every row except material number and material name. The visible
 * cells of rows 0 and 1 stay disabled.
 */
package kd.mmc.fmm.formplugin.mftbom;

import java.util.EventObject;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * BOM树形列表字段控制类
 */
public class AddBOMTreeControl extends AbstractFormPlugin {

    /**
     * Entry entity, field, button and toolbar keys shared by the initialization, click and toolbar
     * handlers.
     */
    private static final String ENTRYENTITY = "entryentity";
    private static final String FIELDKEY = "fieldkey";
    private static final String VISIBLE = "visible";
    private static final String BTN_OK = "btnok";
    private static final String BTN_ALLSHOW = "btnallshow";
    private static final String BTN_ALLHIDE = "btnallhide";
    private static final String BARAP = "advcontoolbarap";
    //分录中物料编码
    private static final String KEY_MATERIAL_NUMBER = "masterid.number";
    //分录中物料名称
    private static final String KEY_MATERIAL_NAME = "masterid.name";
    //分录中物料规格型号
    private static final String KEY_MATERIAL_MODELS = "masterid.modelnum";
    //分录中物料辅助属性
    private static final String KEY_MATERIAL_ASSIST_ATTR = "auxproperty";
    //分录中物料属性
    private static final String KEY_MATERIAL_ATTR = "materialattr";

    /**
     * Name of the custom parameter through which the parent passes the current visibility map as
     * JSON.
     */
    private static final String CACHEKEY_CONTROL = "control";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // BTN_OK is a button handled in click, while the toolbar items arrive through itemClick.
        this.addClickListeners(new String[]{BTN_OK});
        this.addItemClickListeners(new String[]{BARAP});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // With no parameter, the defaults apply; otherwise the parent's saved map drives the rows.
        Object customParam = formShowParameter.getCustomParam(CACHEKEY_CONTROL);
        if (customParam == null) {
            this.initGrid();
        } else {
            Map<String, Boolean> map = SerializationUtils.fromJsonString(customParam.toString(), Map.class);
            this.initGrid(map);
        }
        // The locks are applied by row position, so they hit rows 0 and 1 whatever keys those rows
        // hold in the map case.
        this.getView().setEnable(Boolean.FALSE, 0, new String[]{VISIBLE});
        this.getView().setEnable(Boolean.FALSE, 1, new String[]{VISIBLE});
    }

    /**
     * 初始化分录
     * @param map
     */
    private void initGrid(Map<String, Boolean> map) {
        IDataModel model = this.getModel();
        Iterator iterator = map.entrySet().iterator();

        while (iterator.hasNext()) {
            // Each map entry gets a new row before the switch, so a key outside the five leaves a
            // row with no label or flag set.
            Map.Entry<String, Boolean> entry = (Map.Entry) iterator.next();
            int index = model.createNewEntryRow(ENTRYENTITY);
            String key = entry.getKey();
            Boolean value = entry.getValue();
            // The map keys are property paths and are turned into localized labels here; click
            // performs the reverse lookup.
            switch (key) {
                case KEY_MATERIAL_NUMBER: //物料编码
                    model.setValue(FIELDKEY, ResManager.loadKDString("物料编码", "BOMTreeControlPlugin_0", "mmc-fmm-formplugin", new Object[0]), index);
                    model.setValue(VISIBLE, value, index);
                    break;
                case KEY_MATERIAL_NAME: //物料名称
                    model.setValue(FIELDKEY, ResManager.loadKDString("物料名称", "BOMTreeControlPlugin_1", "mmc-fmm-formplugin", new Object[0]), index);
                    model.setValue(VISIBLE, value, index);
                    break;
                case KEY_MATERIAL_MODELS: //规格型号
                    model.setValue(FIELDKEY, ResManager.loadKDString("规格型号", "BOMTreeControlPlugin_2", "mmc-fmm-formplugin", new Object[0]), index);
                    model.setValue(VISIBLE, value, index);
                    break;
                case KEY_MATERIAL_ASSIST_ATTR: //辅助属性
                    model.setValue(FIELDKEY, ResManager.loadKDString("辅助属性", "BOMTreeControlPlugin_3", "mmc-fmm-formplugin", new Object[0]), index);
                    model.setValue(VISIBLE, value, index);
                    break;
                case KEY_MATERIAL_ATTR: //物料属性
                    model.setValue(FIELDKEY, ResManager.loadKDString("物料属性", "BOMTreeControlPlugin_4", "mmc-fmm-formplugin", new Object[0]), index);
                    model.setValue(VISIBLE, value, index);
                    break;
            }
        }
    }

    /**
     * 默认初始化
     */
    private void initGrid() {
        IDataModel model = this.getModel();
        // Default layout: number and name shown, specification, auxiliary property and material
        // attribute hidden.
        for (int i = 0; i < 5; i++) {
            int index = model.createNewEntryRow(ENTRYENTITY);
            switch (i) {
                case 0: //物料编码
                    model.setValue(FIELDKEY, ResManager.loadKDString("物料编码", "BOMTreeControlPlugin_0", "mmc-fmm-formplugin", new Object[0]), index);
                    model.setValue(VISIBLE, Boolean.TRUE, index);
                    break;
                case 1: //物料名称
                    model.setValue(FIELDKEY, ResManager.loadKDString("物料名称", "BOMTreeControlPlugin_1", "mmc-fmm-formplugin", new Object[0]), index);
                    model.setValue(VISIBLE, Boolean.TRUE, index);
                    break;
                case 2: //规格型号
                    model.setValue(FIELDKEY, ResManager.loadKDString("规格型号", "BOMTreeControlPlugin_2", "mmc-fmm-formplugin", new Object[0]), index);
                    model.setValue(VISIBLE, Boolean.FALSE, index);
                    break;
                case 3: //辅助属性
                    model.setValue(FIELDKEY, ResManager.loadKDString("辅助属性", "BOMTreeControlPlugin_3", "mmc-fmm-formplugin", new Object[0]), index);
                    model.setValue(VISIBLE, Boolean.FALSE, index);
                    break;
                case 4: //物料属性
                    model.setValue(FIELDKEY, ResManager.loadKDString("物料属性", "BOMTreeControlPlugin_4", "mmc-fmm-formplugin", new Object[0]), index);
                    model.setValue(VISIBLE, Boolean.FALSE, index);
                    break;
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        if (StringUtils.equals(BTN_OK, key)) {
            DynamicObjectCollection colls = this.getModel().getEntryEntity(ENTRYENTITY);
            Map<String, Boolean> map = null;
            // With no rows, the dialog stays open and returns nothing.
            if (colls.isEmpty()) {
                return;
            }
            // A LinkedHashMap keeps the row order; the default rows give {masterid.number:true,
            // masterid.name:true, masterid.modelnum:false, auxproperty:false, materialattr:false}.
            map = new LinkedHashMap<>(colls.size());
            Iterator iterator = colls.iterator();
            while (iterator.hasNext()) {
                DynamicObject obj = (DynamicObject) iterator.next();
                String fieldKey = obj.getString(FIELDKEY);
                boolean visible = obj.getBoolean(VISIBLE);
                // Rows are recognized by their displayed label, so a row whose text matches none
                // of the five labels is left out of the returned map.
                if (StringUtils.equals(ResManager.loadKDString("物料编码", "BOMTreeControlPlugin_0", "mmc-fmm-formplugin", new Object[0]), fieldKey)) {
                    map.put(KEY_MATERIAL_NUMBER, visible);
                } else if (StringUtils.equals(ResManager.loadKDString("物料名称", "BOMTreeControlPlugin_1", "mmc-fmm-formplugin", new Object[0]), fieldKey)) {
                    map.put(KEY_MATERIAL_NAME, visible);
                } else if (StringUtils.equals(ResManager.loadKDString("规格型号", "BOMTreeControlPlugin_2", "mmc-fmm-formplugin", new Object[0]), fieldKey)) {
                    map.put(KEY_MATERIAL_MODELS, visible);
                } else if (StringUtils.equals(ResManager.loadKDString("辅助属性", "BOMTreeControlPlugin_3", "mmc-fmm-formplugin", new Object[0]), fieldKey)) {
                    map.put(KEY_MATERIAL_ASSIST_ATTR, visible);
                } else if (StringUtils.equals(ResManager.loadKDString("物料属性", "BOMTreeControlPlugin_4", "mmc-fmm-formplugin", new Object[0]), fieldKey)) {
                    map.put(KEY_MATERIAL_ATTR, visible);
                }
            }
            // The parent receives the map through its close callback, and the dialog closes right
            // after.
            this.getView().returnDataToParent(map);
            this.getView().close();
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        switch (itemKey) {
            case BTN_ALLSHOW:
                this.allShoworHide(Boolean.TRUE);
                // The lock on rows 0 and 1 is applied again after the grid refresh done by
                // allShoworHide.
                this.getView().setEnable(Boolean.FALSE, 0, new String[]{VISIBLE});
                this.getView().setEnable(Boolean.FALSE, 1, new String[]{VISIBLE});
                break;
            case BTN_ALLHIDE:
                this.allShoworHide(Boolean.FALSE);
                this.getView().setEnable(Boolean.FALSE, 0, new String[]{VISIBLE});
                this.getView().setEnable(Boolean.FALSE, 1, new String[]{VISIBLE});
        }
    }

    /**
     * 全显/全隐
     * @param isAllShow true为全显，false为全隐
     */
    private void allShoworHide(Boolean isAllShow) {
        // Values are written straight onto the entry objects instead of through model.setValue, so
        // updateView is needed to push them to the grid.
        DynamicObjectCollection colls = this.getModel().getEntryEntity(ENTRYENTITY);
        Iterator iterator = colls.iterator();
        while (iterator.hasNext()) {
            DynamicObject obj = (DynamicObject) iterator.next();
            String fieldKey = obj.getString(FIELDKEY);
            // Material number and material name are excluded, so those two rows keep their current
            // visibility.
            if (!StringUtils.equals(ResManager.loadKDString("物料编码", "BOMTreeControlPlugin_0", "mmc-fmm-formplugin", new Object[0]), fieldKey) && !StringUtils.equals(ResManager.loadKDString("物料名称", "BOMTreeControlPlugin_1", "mmc-fmm-formplugin", new Object[0]), fieldKey)) {
                obj.set(VISIBLE, isAllShow);
            }
        }
        this.getView().updateView(ENTRYENTITY);
    }
}
