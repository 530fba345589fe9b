/*
 * Gives a list of date controls on a form one shared earliest selectable date of 1 January 1900.
 */
package kd.pmc.pmpd.common.util;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.field.DateTimeEdit;

/**
 * 日期字段控件工具
 */
public class DateTimeFieldUtils {
    /**
     * 设置日期字段的默认最小可选日期（1900-01-01）
     */
    public static void setDefaultMinSelectedDate(IFormView view, List<String> dateFieldKeys) {
        Calendar calendar = Calendar.getInstance();
        // clear() resets every calendar field first, so the minimum date is midnight rather than
        // carrying the current time of day.
        calendar.clear();
        calendar.set(1900, Calendar.JANUARY, 1);
        Date minDate = calendar.getTime();
        for (String key : dateFieldKeys) {
            // Keys with no matching control in the view are skipped, not reported.
            DateTimeEdit edit = view.getControl(key);
            if (edit != null) {
                edit.setMinDate(minDate);
            }
        }
    }
}
