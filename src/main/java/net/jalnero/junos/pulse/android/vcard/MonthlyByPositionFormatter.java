package net.jalnero.junos.pulse.android.vcard;

import java.util.Date;

/**
 * Purpose: Convert a event monthly position properties to string format.
 */
final class MonthlyByPositionFormatter {

    /**
     * Builds FREQ=MONTHLY with INTERVAL, then BYSETPOS from monthDays, then WKST=SU, then BYDAY
     * from weekdayPositions, then the count part. monthDays go to BYSETPOS, not BYMONTHDAY.
     */
    public static String toMonthlyRuleWithCount(int interval, MonthPositionSpec posSpec, int count) {
        return  "FREQ=MONTHLY" +
                IntervalFormatter.toIntervalPart(interval) +
                BySetPosFormatter.toPart(posSpec.monthDays) +
                WeekStartRule.weekStartSuffix() +
                ByDayFormatter.toByDayPart(posSpec.weekdayPositions) +
                CountFormatter.toCountPart(count);
    }

    public static String toMonthlyRuleWithUntil(int interval, MonthPositionSpec posSpec, Date until) {
        return  "FREQ=MONTHLY" +
                IntervalFormatter.toIntervalPart(interval) +
                BySetPosFormatter.toPart(posSpec.monthDays) +
                WeekStartRule.weekStartSuffix() +
                ByDayFormatter.toByDayPart(posSpec.weekdayPositions) +
                UntilFormatter.toUntilPart(until);
    }

    /**
     * The compact form uses the same order without WKST. For example, interval 2 starts "MP2",
     * followed by the set positions, weekdays and count.
     */
    public static String toCompactMonthlyWithCount(int interval, MonthPositionSpec posSpec, int count) {
        return "MP" + String.valueOf(interval) +
                BySetPosFormatter.toCompactPart(posSpec.monthDays) +
                ByDayFormatter.toCompactByDay(posSpec.weekdayPositions) +
                CountFormatter.toCompactCount(count);
    }

    public static String toCompactMonthlyWithUntil(int interval, MonthPositionSpec posSpec, Date until) {
        return "MP" + String.valueOf(interval) +
                BySetPosFormatter.toCompactPart(posSpec.monthDays) +
                ByDayFormatter.toCompactByDay(posSpec.weekdayPositions) +
                UntilFormatter.toCompactUntil(until);
    }
}
