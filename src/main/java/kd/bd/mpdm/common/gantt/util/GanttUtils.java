/*
 * Helpers for building and driving a gantt. They read a field's value back from the filter JSON
 * cached under filterStr, start control method results, and map predecessor relation types to link
 * anchor sides. They also trigger a refresh, parse a row from JSON, and turn a view scheme object
 * into the render model of bars and date lines.
 */
package kd.bd.mpdm.common.gantt.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttCrossModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttFilterArg;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttViewSchemModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttYLinesModel;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

/**
 * 甘特图工具：过滤值、控件调用、连线关系、刷新与样式方案
 */
public class GanttUtils {
    /** 多选过滤字段：值为 id 列表 */
    private static final List<String> MULTI_FILTERS = Arrays.asList("planarea.id", "trade.id", "areas.fbasedataid.id");

    private GanttUtils() {
    }

    /** 当前甘特图过滤（缓存 filterStr）中字段的值：单选为 Long，多选为 List<Long>，无则 null */
    public static Object getFilterValue(String fieldKey, String pageId) {
        String filterStr = (String) GanttCacheUtils.getCacheBigObject(pageId, "filterStr");
        if (filterStr == null) {
            return null;
        }
        // The cached JSON has the form {field: {"value": [...], "compare": op}}, as written by the
        // list plugin.
        JSONObject field = JSON.parseObject(filterStr).getJSONObject(fieldKey);
        JSONArray values = field == null ? null : field.getJSONArray("value");
        // A missing field, an empty value list or an empty first value all mean no filter.
        if (values == null || values.isEmpty() || "".equals(values.get(0))) {
            return null;
        }
        // Multi-select fields return every value as Long, so ["1","2"] gives [1, 2]; a non-numeric
        // value throws NumberFormatException.
        if (MULTI_FILTERS.contains(fieldKey)) {
            List<Long> ids = new ArrayList<>();
            for (Object v : values) {
                ids.add(Long.parseLong(v.toString()));
            }
            return ids;
        }
        String value = values.get(0).toString();
        // Other fields use only the first value: "42" gives 42L and "-7" gives -7L, while "A"
        // stays the string "A".
        return value.matches("-?\\d+") ? (Object) Long.parseLong(value) : value;
    }

    public static List<QFilter> getQFilterList(GanttFilterArg filterArg) {
        // A null argument yields an empty, modifiable list.
        return filterArg == null ? new ArrayList<>() : filterArg.getQFilters();
    }

    /** 调用甘特图控件前端方法的返回体 */
    public static Map<String, Object> getReResult(String methodName) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("methodName", methodName);
        return result;
    }

    /** 前置关系（1 完成-开始，2 完成-完成，3 开始-开始，4 开始-完成）对应的连线起止位置 */
    public static Map<String, String> convertRelationsToString(String relationType) {
        // Unknown or null types return an empty map, so no anchor sides are set.
        Map<String, String> map = new HashMap<>(2);
        if ("1".equals(relationType)) {
            map.put("startLinePosType", "right");
            map.put("endLinePosType", "left");
        } else if ("2".equals(relationType)) {
            map.put("startLinePosType", "right");
            map.put("endLinePosType", "right");
        } else if ("3".equals(relationType)) {
            map.put("startLinePosType", "left");
            map.put("endLinePosType", "left");
        } else if ("4".equals(relationType)) {
            map.put("startLinePosType", "left");
            map.put("endLinePosType", "right");
        }
        return map;
    }

    /** 重新查询并构建甘特图 */
    public static void ganttRefresh(IFormView view) {
        view.invokeOperation("refresh");
    }

    public static GanttRowDataModel getRowDataModel(String json) {
        return JSON.parseObject(json, GanttRowDataModel.class);
    }

    /** 由样式方案构建渲染方案：横道设置、日期线、时间轴填充方式 */
    public static GanttViewSchemModel getSchemViewPara(DynamicObject viewSchemObj) {
        GanttViewSchemModel model = new GanttViewSchemModel();
        // A null scheme gives a model with nothing filled from a scheme.
        if (viewSchemObj == null) {
            return model;
        }
        model.setViewID(String.valueOf(viewSchemObj.getPkValue()));
        model.setViewNumber(viewSchemObj.getString("number"));
        model.setViewName(viewSchemObj.getString("name"));
        model.setTimelineFillType(viewSchemObj.getInt("timelinefilltype"));
        Map<String, GanttCrossModel> crosses = new LinkedHashMap<>();
        for (DynamicObject row : viewSchemObj.getDynamicObjectCollection("crossentry")) {
            GanttCrossModel cross = new GanttCrossModel();
            cross.setCrossId(row.getString("crossid"));
            cross.setCrossName(row.getString("crossname"));
            cross.setCrossObj(row.getString("crossobj"));
            // Bar object type is filled from the same crossobj field as the bar object.
            cross.setCrossObjType(row.getString("crossobj"));
            cross.setCrossType(row.getString("crosstype"));
            cross.setCrossColorVal(row.getString("crosscolor"));
            cross.setIsline(row.getBoolean("isline"));
            // Labels are switched on for every bar from the scheme.
            cross.setLabelisshow(true);
            // Keyed by crossid, so a repeated crossid keeps the last row's values at the first
            // row's position.
            crosses.put(cross.getCrossId(), cross);
        }
        model.setCorssSet(crosses);
        List<GanttYLinesModel> lines = new ArrayList<>();
        for (DynamicObject row : viewSchemObj.getDynamicObjectCollection("ylineentry")) {
            GanttYLinesModel line = new GanttYLinesModel();
            line.setDatelinetype(row.getString("datelinetype"));
            line.setName(row.getString("ylinename"));
            line.setColor(row.getString("ylinecolor"));
            lines.add(line);
        }
        model.setyLinesList(lines);
        return model;
    }
}
