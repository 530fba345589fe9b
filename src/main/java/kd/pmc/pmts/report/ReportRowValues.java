/*
 * Turns task field values into report text. A base-data object gives its number or name, and a
 * multi-select collection gives its items' names joined with commas. Anything else, including
 * null, gives an empty string.
 */
package kd.pmc.pmts.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 报表行取值：基础资料的编码、名称
 */
final class ReportRowValues {

    private ReportRowValues() {
    }

    static String getNumber(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getString("number") : "";
    }

    /**
     * 基础资料取名称，多选基础资料以逗号连接
     */
    static String getName(Object value) {
        if (value instanceof DynamicObjectCollection) {
            List<String> names = new ArrayList<>();
            for (DynamicObject item : (DynamicObjectCollection) value) {
                // Each multi-select item holds its base data under fbasedataid, and its name is
                // taken by a recursive call. Example: items named X and Y give "X,Y", and an empty
                // collection gives "".
                names.add(getName(item.get("fbasedataid")));
            }
            return String.join(",", names);
        }
        return value instanceof DynamicObject ? ((DynamicObject) value).getString("name") : "";
    }
}
