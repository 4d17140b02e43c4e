/*
 * Builds yearly recurrence strings from a recurrence rule in two shapes: an iCalendar RRULE body
 * that begins with FREQ=YEARLY, and a compact string that begins with YM and the interval. Each
 * shape has a variant ending in a count and one ending in an until date. Segments come from
 * separate formatters joined by plain concatenation, so each must carry its own leading separator,
 * as the month-day segment does. WKST is always SU, and the int named wkst goes to the count
 * formatter.
 */
package net.jalnero.junos.pulse.android.vcard;

import java.util.Date;

final class YearlyRuleBuilder {

    public static String buildYearlyRule(int interval, RecurrenceRule rule, int wkst)
    {
        // A null or empty weekdays set selects the month-day form, which ignores setPositions. The other
        // branch ignores monthDays.
        if ((rule.weekdays == null || rule.weekdays.isEmpty()))
        {
            String monthDayPart = MonthDayFormatter.monthDayPart(rule.monthDays);
            String monthPart = ByMonthFormatter.toByMonthPart(rule.months);
            String countPart = CountFormatter.toCountPart(wkst);
            String intervalPart = IntervalFormatter.toIntervalPart(interval);

            // Order is interval, WKST, month days, months, count; the month-day segment is empty
            // when its converter returns null.
            return "FREQ=YEARLY" + intervalPart + ";WKST=SU" + monthDayPart + monthPart + countPart;        	
        }
        else
        {
            String dayPart = ByDayFormatter.toByDayPart(rule.weekdays);
            String monthPart = ByMonthFormatter.toByMonthPart(rule.months);
            // Set positions pick among the occurrences matched by the weekday and month lists, so
            // they are written only in this weekday form.
            String bySetPosPart = BySetPosFormatter.toPart(rule.setPositions);            
            String countPart = CountFormatter.toCountPart(wkst);
            String intervalPart = IntervalFormatter.toIntervalPart(interval);

            // Order is interval, WKST, days, months, set positions, count.
            return "FREQ=YEARLY" + intervalPart + ";WKST=SU" + dayPart + monthPart + bySetPosPart + countPart;
        }
    }

    public static String buildYearlyRuleUntil(int interval, RecurrenceRule rule, Date until)
    {
        // Same branch choice as buildYearlyRule, with an UNTIL segment in place of the count.
        if ((rule.weekdays == null || rule.weekdays.isEmpty()))
        {
	        String monthDayPart = MonthDayFormatter.monthDayPart(rule.monthDays);
	        String intervalPart = IntervalFormatter.toIntervalPart(interval);
	        String monthPart = ByMonthFormatter.toByMonthPart(rule.months);
	        String untilPart = UntilFormatter.toUntilPart(until);
	        
	        // The interval segment is computed in a different order here, but the output order
	        // matches the count variant.
	        return "FREQ=YEARLY" + intervalPart + ";WKST=SU" + monthDayPart + monthPart + untilPart;
        }
        else
        {
            String dayPart = ByDayFormatter.toByDayPart(rule.weekdays);
            String monthPart = ByMonthFormatter.toByMonthPart(rule.months);
            String bySetPosPart = BySetPosFormatter.toPart(rule.setPositions);	
            String intervalPart = IntervalFormatter.toIntervalPart(interval);
            String untilPart = UntilFormatter.toUntilPart(until);
            
            return "FREQ=YEARLY" + intervalPart + ";WKST=SU" + dayPart + monthPart + bySetPosPart + untilPart;        	
        }
    }
    
    /**
     * Builds the compact "YM" form. Unlike buildYearlyRule, it always includes every list, whether
     * or not weekdays is set.
     */
    public static String buildYearMonthRule(int interval, RecurrenceRule rule, int wkst)
    {
        // Compact order: months, set positions, weekdays, the space-prefixed month days, then the
        // count.
        String monthPart = ByMonthFormatter.toCompactByMonth(rule.months);
        String bySetPosPart = BySetPosFormatter.toCompactPart(rule.setPositions);
        String dayPart = ByDayFormatter.toCompactByDay(rule.weekdays);
        String monthDayPart = MonthDayFormatter.monthDayListPart(rule.monthDays);
        String countPart = CountFormatter.toCompactCount(wkst);

        // The interval follows YM directly, e.g. interval 1 gives YM1 before the month segment.
        return "YM" + String.valueOf(interval) + monthPart + bySetPosPart + dayPart + monthDayPart + countPart;
    }
        
    public static String buildYearMonthRuleUntil(int interval, RecurrenceRule rule, Date until)
    {
        String monthPart = ByMonthFormatter.toCompactByMonth(rule.months);
        String bySetPosPart = BySetPosFormatter.toCompactPart(rule.setPositions);
        String dayPart = ByDayFormatter.toCompactByDay(rule.weekdays);
        String monthDayPart = MonthDayFormatter.monthDayListPart(rule.monthDays);
        String untilPart = UntilFormatter.toCompactUntil(until);

        // Differs from buildYearMonthRule only in its final compact until segment.
        return "YM" + String.valueOf(interval) + monthPart + bySetPosPart + dayPart + monthDayPart + untilPart;
    }
}
