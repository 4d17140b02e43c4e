package net.jalnero.junos.pulse.android.vcard;

import java.util.EnumSet;

final class WeeklyFormatter {
    public static String toWeeklyRule(int interval, EnumSet<DayOfWeek> days, int count) {
        return "FREQ=WEEKLY" +
                IntervalFormatter.toIntervalPart(interval) +
                WeekStartRule.weekStartSuffix() +
                ByDayFormatter.toByDayPart(days) +
                CountFormatter.toCountPart(count);
    }

    public static String toCompactWeekly(int interval, EnumSet<DayOfWeek> days, int count) {
        return "W" + String.valueOf(interval) +
                ByDayFormatter.toCompactByDay(days) +
                CountFormatter.toCompactCount(count);
    }
}
