/*
 * Copies the business objects behind a task gantt into a version. createVersion takes the page's
 * cached rows, either all of them or in partial mode only the selected ones, plus every
 * descendant. It groups their object ids by entity, keeping only entities that have the version
 * field, loads those objects and passes them to copyToVersion. Each object is cloned with a fresh
 * id, its initid set to the source id, a suffixed number and the version. References among the
 * copies are then pointed at copies, and each entity's copies are saved.
 */
package kd.bd.mpdm.common.gantt.service.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.service.GanttVersionCreateService;
import kd.bd.mpdm.common.gantt.util.GanttBigObjectCache;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.IFormView;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 任务甘特图的版本生成：甘特图中带版本字段的对象（WBS、任务）复制一份挂到版本下，
 * 副本编码为“原编码&版本编码”，initid 记原对象，副本间的引用指向副本。
 * 部分发布（页面缓存 versionflag = sendpart）只重新生成选中的行及其下级。
 */
public class GanttTaskVersionCreateService extends GanttVersionCreateService {

    /**
     * Joins the two numbers: source "W01" in version "V2" becomes copy "W01&V2".
     */
    private static final String SEPARATOR = "&";

    @Override
    public void createVersion(DynamicObject version, IFormView view) {
        String pageId = view.getPageId();
        String versionField = (String) GanttBigObjectCache.get(pageId, "taskEntityVersionField");
        List<GanttRowDataModel> dataList = (List<GanttRowDataModel>) GanttBigObjectCache.get(pageId, "dataList");
        // Any versionflag other than sendpart regenerates every row.
        boolean part = "sendpart".equals(view.getPageCache().get("versionflag"));
        Set<GanttRowDataModel> rows = new LinkedHashSet<>();
        for (GanttRowDataModel row : dataList) {
            if (!part || row.getIsSelect()) {
                addWithChildren(row, rows);
            }
        }
        Map<String, List<Long>> ids = new LinkedHashMap<>();
        for (GanttRowDataModel row : rows) {
            // Entities without the version field are left out and never copied; objId must parse
            // as a long.
            if (EntityMetadataCache.getDataEntityType(row.getEntityFlag()).getProperty(versionField) != null) {
                ids.computeIfAbsent(row.getEntityFlag(), k -> new ArrayList<>()).add(Long.parseLong(row.getObjId()));
            }
        }
        Map<String, DynamicObject[]> plans = new LinkedHashMap<>();
        for (Map.Entry<String, List<Long>> entry : ids.entrySet()) {
            // In partial mode the version's existing copies of the chosen objects, matched by
            // initid, are deleted first, so they are replaced rather than duplicated.
            if (part) {
                DeleteServiceHelper.delete(entry.getKey(), new QFilter[]{new QFilter(versionField, "=", version.getPkValue()),
                        new QFilter("initid", "in", entry.getValue())});
            }
            plans.put(entry.getKey(), BusinessDataServiceHelper.load(entry.getKey(), "*", new QFilter("id", "in", entry.getValue()).toArray()));
        }
        setVersionPlans(plans, view, version);
    }

    private void addWithChildren(GanttRowDataModel row, Set<GanttRowDataModel> rows) {
        // add returns false for a row already gathered, which stops the descent, so a row under
        // two selected ancestors is added once.
        if (rows.add(row)) {
            for (GanttRowDataModel child : row.getChildNodes()) {
                addWithChildren(child, rows);
            }
        }
    }

    @Override
    public void setVersionPlans(Map<String, DynamicObject[]> plans, IFormView view, DynamicObject version) {
        copyToVersion(plans, version, (String) GanttBigObjectCache.get(view.getPageId(), "taskEntityVersionField"));
    }

    /**
     * 各实体对象复制到版本下（versionField 为对象的版本字段）
     */
    public void copyToVersion(Map<String, DynamicObject[]> plans, DynamicObject version, String versionField) {
        // 原对象 → 版本中的副本（已有的与新生成的）
        Map<String, DynamicObject> copies = new LinkedHashMap<>();
        for (String entity : plans.keySet()) {
            // Existing copies are keyed entity#initid, the same form as new copies, so references
            // can resolve to copies made in earlier runs.
            for (DynamicObject old : BusinessDataServiceHelper.load(entity, "*", new QFilter(versionField, "=", version.getPkValue()).toArray())) {
                copies.put(entity + "#" + old.getLong("initid"), old);
            }
        }
        Map<String, List<DynamicObject>> created = new LinkedHashMap<>();
        CloneUtils cloneUtils = new CloneUtils(false, true);
        for (Map.Entry<String, DynamicObject[]> entry : plans.entrySet()) {
            for (DynamicObject obj : entry.getValue()) {
                DynamicObject copy = (DynamicObject) cloneUtils.clone(obj);
                // Without a new id the copy would keep the source's primary key.
                copy.set("id", ID.genLongId());
                copy.set("initid", obj.getPkValue());
                copy.set("number", obj.getString("number") + SEPARATOR + version.getString("number"));
                copy.set(versionField, version);
                // A new copy overwrites an existing one under the same key, so references prefer
                // this run's copy.
                copies.put(entry.getKey() + "#" + obj.getPkValue(), copy);
                created.computeIfAbsent(entry.getKey(), k -> new ArrayList<>()).add(copy);
            }
        }
        // References are redirected only after every entity's copies are in the map, so an object
        // can find the copy of an object loaded under another entity; saves then run one entity at
        // a time.
        for (List<DynamicObject> list : created.values()) {
            for (DynamicObject copy : list) {
                pointToCopies(copy, copies, versionField);
            }
            SaveServiceHelper.save(list.toArray(new DynamicObject[0]));
        }
    }

    /** 引用了已复制对象的字段（含分录行中的）改为引用副本 */
    private void pointToCopies(DynamicObject obj, Map<String, DynamicObject> copies, String versionField) {
        // Each basedata value other than the version field is looked up as baseEntityId#pk; if
        // that object was copied the field is switched to the copy, otherwise it stays. Entry
        // properties recurse into every entry row.
        for (DynamicProperty property : obj.getDynamicObjectType().getPropertyList()) {
            Object value = obj.get(property.getName());
            if (property instanceof BasedataProp && value != null && !property.getName().equals(versionField)) {
                DynamicObject copy = copies.get(((BasedataProp) property).getBaseEntityId() + "#" + ((DynamicObject) value).getPkValue());
                if (copy != null) {
                    obj.set(property.getName(), copy);
                }
            } else if (property instanceof EntryProp) {
                for (DynamicObject row : obj.getDynamicObjectCollection(property.getName())) {
                    pointToCopies(row, copies, versionField);
                }
            }
        }
    }
}
