package net.jalnero.junos.pulse.android.vcard;

final class MonthlyByDayFormatter {
    public static String toMonthlyByDayRule(int interval, short[] monthDays, int count) {
        return "FREQ=MONTHLY" +
                IntervalFormatter.toIntervalPart(interval) +
                MonthDayFormatter.monthDayPart(monthDays) +
                CountFormatter.toCountPart(count);
    }

    public static String toCompactMonthlyByDay(int interval, short[] monthDays, int count) {
        return "MD" + String.valueOf(interval) +
                MonthDayFormatter.monthDayListPart(monthDays) +
                CountFormatter.toCompactCount(count);
    }
}
