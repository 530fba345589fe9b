/*
 * Shifts a date by a number of seconds, where a negative count moves it back; null stays null.
 */
package kd.pmc.pmts.common.util;

import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {
    /**
     * 日期加秒数；日期为空时返回空
     */
    public static Date addSecond(Date date, long seconds) {
        return date == null ? null : new Date(date.getTime() + seconds * 1000L);
    }
}
