package kd.pmc.pmpd.common.util;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 工期单位的换算（编码 30 按天，40 按小时）
 */
public class TimeUnitUtils {
    private static final long HOUR = 60L * 60 * 1000;

    private TimeUnitUtils() {
    }

    /** 开始日期加上工期得到结束日期 */
    public static Date calEndDate(String timeUnitNumber, Date start, BigDecimal duration) {
        if (start == null || duration == null) {
            return start;
        }
        long unit = "40".equals(timeUnitNumber) ? HOUR : 24 * HOUR;
        return new Date(start.getTime() + duration.multiply(BigDecimal.valueOf(unit)).longValue());
    }
}
