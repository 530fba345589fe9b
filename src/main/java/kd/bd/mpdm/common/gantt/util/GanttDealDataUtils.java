/*
 * Builds the label text for a gantt bar. The view scheme's label entries that match bar object,
 * bar type and position each name a field of the business object. Those field values are formatted
 * and joined with spaces.
 */
package kd.bd.mpdm.common.gantt.util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttBuildContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;

/**
 * 横道标签：按样式方案的标签设置取业务对象的字段值
 */
public class GanttDealDataUtils {

    private GanttDealDataUtils() {
    }

    /** 样式方案中 横道对象+横道类型 在该位置的标签字段，取值以空格连接 */
    public static String getDescDynamicObject(DynamicObject obj, GanttBuildContext context, String crossObj, String crossType, String location) {
        DynamicObject scheme = context == null ? null : context.getmJobViewSchemObj();
        // No context, scheme or object gives an empty label.
        if (scheme == null || obj == null) {
            return "";
        }
        List<String> texts = new ArrayList<>();
        for (DynamicObject label : scheme.getDynamicObjectCollection("labelentry")) {
            // Entries naming a field the object lacks are skipped rather than failing on get.
            if (StringUtils.equals(label.getString("lcrossobj"), crossObj) && StringUtils.equals(label.getString("lcrosstype"), crossType)
                    && StringUtils.equals(label.getString("llocation"), location) && obj.containsProperty(label.getString("lfield"))) {
                String text = text(obj.get(label.getString("lfield")));
                // Empty values are dropped, so values "A", "" and "B" give "A B" without a double
                // space.
                if (StringUtils.isNotEmpty(text)) {
                    texts.add(text);
                }
            }
        }
        return String.join(" ", texts);
    }

    private static String text(Object value) {
        if (value == null) {
            return "";
        }
        // Dates show as year-month-day only, without the time.
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        if (value instanceof BigDecimal) {
            // stripTrailingZeros then toPlainString turns 12.500 into "12.5" and 100.00 into
            // "100".
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        if (value instanceof DynamicObject) {
            // Basedata references show their name.
            return ((DynamicObject) value).getString("name");
        }
        return value.toString();
    }
}
