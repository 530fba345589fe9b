/*
 * Converts between a date span and a duration in hours or days, chosen by the duration unit code.
 * It is used to derive a period from two dates or an end date from a start and a period.
 */
package kd.pmc.pmpd.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
 * 工期单位换算：工期单位编码 40 按小时，30 按天（其余按天）。
 */
public class TimeUnitUtils {
    public static final String HOUR = "40";
    public static final String DAY = "30";
    private static final long HOUR_MILLIS = 3600000L;
    private static final long DAY_MILLIS = 86400000L;

    /**
     * 开始日期到结束日期的工期，按工期单位计，保留两位小数
     */
    public static BigDecimal calPeriod(String timeUnitNumber, Date startDate, Date endDate) {
        if (startDate == null || endDate == null) {
            return BigDecimal.ZERO;
        }
        // Milliseconds divided by the unit size, rounded half-up to 2 decimals: 36 hours is
        // 129600000 ms, which gives 1.50 under "30" and 36.00 under "40".
        return BigDecimal.valueOf(endDate.getTime() - startDate.getTime())
                .divide(BigDecimal.valueOf(unitMillis(timeUnitNumber)), 2, RoundingMode.HALF_UP);
    }

    /**
     * 结束日期 = 开始日期 + 工期（按工期单位）
     */
    public static Date calEndDate(String timeUnitNumber, Date startDate, BigDecimal period) {
        if (startDate == null || period == null) {
            return null;
        }
        // The product is cut to whole milliseconds by longValue(); 1.5 days adds 129600000 ms to
        // the start.
        return new Date(startDate.getTime() + period.multiply(BigDecimal.valueOf(unitMillis(timeUnitNumber))).longValue());
    }

    private static long unitMillis(String timeUnitNumber) {
        // Any code other than "40", including null, is treated as days.
        return HOUR.equals(timeUnitNumber) ? HOUR_MILLIS : DAY_MILLIS;
    }
}
