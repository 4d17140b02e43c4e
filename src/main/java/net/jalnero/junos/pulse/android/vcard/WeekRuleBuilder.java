/*
 * Builds yearly by-week-number recurrence strings from a week recurrence. It has an iCalendar
 * RRULE body that starts with FREQ=YEARLY and a compact string that starts with YW and the
 * interval. Each comes in a count-ending and an until-ending variant. Segments come from shared
 * formatters and are joined by plain concatenation. The week start is always written as SU, and
 * the int named wkst is passed to the count formatter.
 */
package net.jalnero.junos.pulse.android.vcard;

import java.util.Date;

final class WeekRuleBuilder {

    public static String buildYearlyWeekRule(int interval, WeekRecurrence rule, int wkst)
    {
        String weekDayPart = WeekNumberFormatter.toWeekNumberPart(rule.weekNumbers);
        String dayPart = ByDayFormatter.toByDayPart(rule.weekdays);
        String countPart = CountFormatter.toCountPart(wkst);
        String intervalPart = IntervalFormatter.toIntervalPart(interval);
        
        // Order: interval, week numbers, WKST, days, count.
        return "FREQ=YEARLY" + intervalPart + weekDayPart + ";WKST=SU" + dayPart + countPart;
    }
    
    public static String buildYearlyWeekRuleUntil(int interval, WeekRecurrence rule, Date until)
    {
        String weekDayPart = WeekNumberFormatter.toWeekNumberPart(rule.weekNumbers);
        String dayPart = ByDayFormatter.toByDayPart(rule.weekdays);
        String intervalPart = IntervalFormatter.toIntervalPart(interval);
        String untilPart = UntilFormatter.toUntilPart(until);
        
        return "FREQ=YEARLY" + intervalPart + weekDayPart + ";WKST=SU" + dayPart + untilPart;
    }

    public static String buildYearWeekRule(int interval, WeekRecurrence rule, int wkst)
    {
        String weekDayPart = WeekNumberFormatter.toCompactWeekNumber(rule.weekNumbers);
        String dayPart = ByDayFormatter.toCompactByDay(rule.weekdays);
        String countPart = CountFormatter.toCompactCount(wkst);

        // The interval is written bare, even when it is 1, e.g. interval 2 starts the string with
        // YW2.
        return "YW" + String.valueOf(interval) + weekDayPart + dayPart + countPart;
    }
        
    public static String buildYearWeekRuleUntil(int interval, WeekRecurrence rule, Date until)
    {
        String weekDayPart = WeekNumberFormatter.toCompactWeekNumber(rule.weekNumbers);
        String dayPart = ByDayFormatter.toCompactByDay(rule.weekdays);
        String untilPart = UntilFormatter.toCompactUntil(until);

        // Same as buildYearWeekRule except for the compact until segment at the end.
        return "YW" + String.valueOf(interval) + weekDayPart + dayPart + untilPart;
    }
   

}
