package net.jalnero.junos.pulse.android.vcard;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * Reads the tokens of a compact (vCalendar 1.0) recurrence rule such as "W1 MO TU #10". The
 * modifier tokens are tokens[1..loop].
 */
final class RulePartParser {

    /**
     * The interval after the type prefix; an empty or bad interval is 1.
     */
    public static int parseInterval(String text) {
        try {
            int interval = Integer.parseInt(text.trim());
            return interval > 0 ? interval : 1;
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * The count of a "#n" token, or null when the token is no count.
     */
    public static Integer parseCount(String token) {
        if (token == null || !token.startsWith("#")) {
            return null;
        }
        try {
            return Integer.valueOf(Integer.parseInt(token.substring(1)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The end date of a "yyyyMMddTHHmmssZ" (or "yyyyMMdd") token, or null.
     */
    public static Date parseUntil(String token) {
        return parseDate(token);
    }

    static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        ParsePosition pos = new ParsePosition(0);
        Date date;
        synchronized (RecurrenceRuleConverter.compactDateFormat) {
            date = RecurrenceRuleConverter.compactDateFormat.parse(text, pos);
        }
        if (date != null && pos.getIndex() == text.length()) {
            return date;
        }
        if (text.length() == 8) {
            pos = new ParsePosition(0);
            date = new SimpleDateFormat("yyyyMMdd").parse(text, pos);
            if (date != null && pos.getIndex() == text.length()) {
                return date;
            }
        }
        return null;
    }

    public static EnumSet<DayOfWeek> parseWeekdays(String[] tokens, int loop) {
        EnumSet<DayOfWeek> days = EnumSet.noneOf(DayOfWeek.class);
        for (int i = 1; i <= loop && i < tokens.length; ++i) {
            DayOfWeek day = weekday(tokens[i]);
            if (day != null) {
                days.add(day);
            }
        }
        return days;
    }

    /**
     * "MP1 1+ 1- MO": the occurrences go to monthDays (BYSETPOS), the week days to
     * weekdayPositions (BYDAY).
     */
    public static MonthPositionSpec parseMonthPosition(String[] tokens, int loop) {
        MonthPositionSpec spec = new MonthPositionSpec();
        ArrayList<DayOfWeek> days = new ArrayList<DayOfWeek>();
        List<Short> positions = new ArrayList<Short>();
        for (int i = 1; i <= loop && i < tokens.length; ++i) {
            DayOfWeek day = weekday(tokens[i]);
            if (day != null) {
                if (!days.contains(day)) {
                    days.add(day);
                }
            } else {
                Short n = NumberListUtils.parseNumber(tokens[i]);
                if (n != null) {
                    positions.add(n);
                }
            }
        }
        spec.weekdayPositions = days;
        spec.monthDays = NumberListUtils.toArray(positions);
        return spec;
    }

    /**
     * "MD1 1 15 1-" or "YD1 1 100": day numbers, negative ones written "n-"; "LD" is the last
     * day (-1).
     */
    public static short[] parseMonthDays(String[] tokens, int loop) {
        List<Short> days = new ArrayList<Short>();
        for (int i = 1; i <= loop && i < tokens.length; ++i) {
            if (tokens[i].equalsIgnoreCase("LD")) {
                days.add(Short.valueOf((short) -1));
                continue;
            }
            Short n = NumberListUtils.parseNumber(tokens[i]);
            if (n != null) {
                days.add(n);
            }
        }
        return NumberListUtils.toArray(days);
    }

    /**
     * "YM1 6 7", as written by YearlyRuleBuilder.buildYearMonthRule: months, then occurrences
     * ("1+"), then week days, then month days. Plain numbers before any week day are months.
     */
    public static RecurrenceRule parseYearMonthRule(String[] tokens, int loop) {
        RecurrenceRule rule = new RecurrenceRule();
        List<Short> months = new ArrayList<Short>();
        List<Short> positions = new ArrayList<Short>();
        List<Short> monthDays = new ArrayList<Short>();
        EnumSet<DayOfWeek> days = EnumSet.noneOf(DayOfWeek.class);
        for (int i = 1; i <= loop && i < tokens.length; ++i) {
            String token = tokens[i];
            DayOfWeek day = weekday(token);
            if (day != null) {
                days.add(day);
                continue;
            }
            if (!days.isEmpty() && token.equalsIgnoreCase("LD")) {
                monthDays.add(Short.valueOf((short) -1));
                continue;
            }
            Short n = NumberListUtils.parseNumber(token);
            if (n == null) {
                continue;
            }
            if (!days.isEmpty()) {
                monthDays.add(n);
            } else if (token.endsWith("+") || token.endsWith("-")) {
                positions.add(n);
            } else {
                months.add(n);
            }
        }
        rule.months = NumberListUtils.toArray(months);
        rule.setPositions = NumberListUtils.toArray(positions);
        rule.weekdays = days;
        rule.monthDays = NumberListUtils.toArray(monthDays);
        return rule;
    }

    /**
     * "YW1 1 20 MO": week numbers, then week days.
     */
    public static WeekRecurrence parseYearWeekRule(String[] tokens, int loop) {
        WeekRecurrence rule = new WeekRecurrence();
        List<Short> weeks = new ArrayList<Short>();
        for (int i = 1; i <= loop && i < tokens.length; ++i) {
            Short n = NumberListUtils.parseNumber(tokens[i]);
            if (n != null) {
                weeks.add(n);
            }
        }
        rule.weekNumbers = NumberListUtils.toArray(weeks);
        rule.weekdays = parseWeekdays(tokens, loop);
        return rule;
    }

    /**
     * A week day token is exactly its two letters, e.g. "MO".
     */
    private static DayOfWeek weekday(String token) {
        return token.length() == 2 ? DayOfWeek.fromToken(token) : null;
    }
}
