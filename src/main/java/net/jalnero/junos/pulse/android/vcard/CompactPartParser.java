package net.jalnero.junos.pulse.android.vcard;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * Reads the NAME=VALUE parts of an iCalendar RRULE for the compact form.
 */
final class CompactPartParser {

    public static int parseInterval(String value) {
        return RulePartParser.parseInterval(value);
    }

    public static Integer parseCount(String value) {
        try {
            return Integer.valueOf(Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Date parseUntil(String value) {
        return RulePartParser.parseDate(value);
    }

    /**
     * The days of BYDAY, without their occurrence numbers ("1MO" is MO).
     */
    public static EnumSet<DayOfWeek> parseWeekdays(PropertyEntry[] entries) {
        EnumSet<DayOfWeek> days = EnumSet.noneOf(DayOfWeek.class);
        for (String v : values(entries, RecurrencePart.ByDay)) {
            DayOfWeek day = DayOfWeek.fromToken(v);
            if (day != null) {
                days.add(day);
            }
        }
        return days;
    }

    /**
     * The week days of BYDAY, and the occurrences of BYSETPOS or, without BYSETPOS, the
     * occurrence numbers of BYDAY ("2TU", "-1FR").
     */
    public static MonthPositionSpec parseMonthPosition(PropertyEntry[] entries) {
        MonthPositionSpec spec = new MonthPositionSpec();
        ArrayList<DayOfWeek> days = new ArrayList<DayOfWeek>();
        List<Short> ordinals = new ArrayList<Short>();
        for (String v : values(entries, RecurrencePart.ByDay)) {
            DayOfWeek day = DayOfWeek.fromToken(v);
            if (day == null) {
                continue;
            }
            if (!days.contains(day)) {
                days.add(day);
            }
            Short n = NumberListUtils.parseNumber(v.substring(0, v.length() - 2));
            if (n != null && !ordinals.contains(n)) {
                ordinals.add(n);
            }
        }
        spec.weekdayPositions = days;
        short[] setPos = numbers(entries, RecurrencePart.BySetPosition);
        spec.monthDays = setPos.length > 0 ? setPos : NumberListUtils.toArray(ordinals);
        return spec;
    }

    public static short[] parseMonthDays(PropertyEntry[] entries) {
        return numbers(entries, RecurrencePart.ByMonthDay);
    }

    public static short[] parseYearDays(PropertyEntry[] entries) {
        return numbers(entries, RecurrencePart.ByYearDay);
    }

    public static WeekRecurrence parseYearWeek(PropertyEntry[] entries) {
        WeekRecurrence rule = new WeekRecurrence();
        rule.weekNumbers = numbers(entries, RecurrencePart.ByWeekNo);
        rule.weekdays = parseWeekdays(entries);
        return rule;
    }

    /**
     * Months of BYMONTH, or the month of defaultStartDate ("yyyyMMdd...") when there is none.
     * The month days are kept only beside week days: a compact "YM" rule takes its day from the
     * event start, and its plain numbers before any week day are months.
     */
    public static RecurrenceRule parseYearMonth(PropertyEntry[] entries, String defaultStartDate) {
        RecurrenceRule rule = new RecurrenceRule();
        rule.months = numbers(entries, RecurrencePart.ByMonth);
        if (rule.months.length == 0 && defaultStartDate != null && defaultStartDate.length() >= 6) {
            Short month = NumberListUtils.parseNumber(defaultStartDate.substring(4, 6));
            if (month != null) {
                rule.months = new short[] { month };
            }
        }
        MonthPositionSpec spec = parseMonthPosition(entries);
        rule.weekdays = parseWeekdays(entries);
        rule.setPositions = spec.monthDays;
        rule.monthDays = rule.weekdays.isEmpty() ? null : numbers(entries, RecurrencePart.ByMonthDay);
        return rule;
    }

    private static List<String> values(PropertyEntry[] entries, RecurrencePart name) {
        List<String> result = new ArrayList<String>();
        for (PropertyEntry entry : entries) {
            if (entry != null && entry.name == name && entry.value != null) {
                for (String v : entry.value.split(",")) {
                    if (v.trim().length() > 0) {
                        result.add(v.trim());
                    }
                }
            }
        }
        return result;
    }

    private static short[] numbers(PropertyEntry[] entries, RecurrencePart name) {
        List<Short> list = new ArrayList<Short>();
        for (String v : values(entries, name)) {
            Short n = NumberListUtils.parseNumber(v);
            if (n != null) {
                list.add(n);
            }
        }
        return NumberListUtils.toArray(list);
    }
}
