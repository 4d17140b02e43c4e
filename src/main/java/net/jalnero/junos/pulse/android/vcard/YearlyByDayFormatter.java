package net.jalnero.junos.pulse.android.vcard;

import java.util.Date;

/**
 * Purpose: Convert a event yearly day properties to string format.
 */
final class YearlyByDayFormatter {

    /**
     * Builds FREQ=YEARLY with INTERVAL, the year-day list and the count part.
     * RecurrenceRuleConverter passes 0 when the rule has no count.
     */
    public static String toYearlyRuleWithCount(int interval, short[] yearDays, int count) {
        return "FREQ=YEARLY" +
               IntervalFormatter.toIntervalPart(interval) +
               RuleListFormatter.yearDayPart(yearDays) +
               CountFormatter.toCountPart(count);
    }

    public static String toYearlyRuleWithUntil(int interval, short[] yearDays, Date until) {
        return "FREQ=YEARLY" +
               IntervalFormatter.toIntervalPart(interval) +
               RuleListFormatter.yearDayPart(yearDays) +
               UntilFormatter.toUntilPart(until);
    }

    /**
     * The compact form starts with "YD" and the interval, so interval 1 gives "YD1". The year days
     * are written through RuleListFormatter.weekNoPart.
     */
    public static String toCompactYearlyWithCount(int interval, short[] yearDays, int count) {
        return "YD" + String.valueOf(interval) +
               RuleListFormatter.weekNoPart(yearDays) +
               CountFormatter.toCompactCount(count);
    }

    public static String toCompactYearlyWithUntil(int interval, short[] yearDays, Date until) {
        return "YD" + String.valueOf(interval) +
               RuleListFormatter.weekNoPart(yearDays) +
               UntilFormatter.toCompactUntil(until);
    }

}
