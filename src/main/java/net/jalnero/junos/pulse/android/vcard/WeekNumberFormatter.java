package net.jalnero.junos.pulse.android.vcard;

final class WeekNumberFormatter {
    public static String toWeekNumberPart(short[] weekNumbers) {
        String[] values = NumberListUtils.toValues(weekNumbers);
        return (values != null) ? ";BYWEEKNO=" + NumberListUtils.join(",", values) : "";
    }

    public static String toCompactWeekNumber(short[] weekNumbers) {
        return MonthDayFormatter.monthDayListPart(weekNumbers);
    }
}
