package net.jalnero.junos.pulse.android.vcard;

import java.util.Date;

final class YearlyRuleBuilder {

    /**
     * Builds an iCalendar yearly RRULE. Week start is always written as SU, and wkst only feeds
     * the COUNT clause.
     */
    public static String buildYearlyRule(int interval, RecurrenceRule rule, int wkst)
    {
        // A null or empty byDay selects the month-day form, which ignores bySetPos. The other
        // branch ignores byMonthDay.
        if ((rule.byDay == null || rule.byDay.isEmpty()))
        {
            String monthDayPart = MonthDayFormatter.monthDayPart(rule.byMonthDay);
            String monthPart = ByMonthFormatter.byMonthPart(rule.byMonth);
            String countPart = CountFormatter.countPart(wkst);
            String intervalPart = IntervalFormatter.intervalPart(interval);

            // Parts are joined with no separator, so each part string must carry its own leading
            // ';' or be empty.
            return "FREQ=YEARLY" + intervalPart + ";WKST=SU" + monthDayPart + monthPart + countPart;        	
        }
        else
        {
            String dayPart = ByDayFormatter.byDayPart(rule.byDay);
            String monthPart = ByMonthFormatter.byMonthPart(rule.byMonth);
            String bySetPosPart = BySetPosFormatter.bySetPosPart(rule.bySetPos);            
            String countPart = CountFormatter.countPart(wkst);
            String intervalPart = IntervalFormatter.intervalPart(interval);

            return "FREQ=YEARLY" + intervalPart + ";WKST=SU" + dayPart + monthPart + bySetPosPart + countPart;
        }
    }

    /**
     * Same branching as buildYearlyRule, but it ends with UNTIL in place of COUNT.
     */
    public static String buildYearlyRuleUntil(int interval, RecurrenceRule rule, Date until)
    {
        if ((rule.byDay == null || rule.byDay.isEmpty()))
        {
	        String monthDayPart = MonthDayFormatter.monthDayPart(rule.byMonthDay);
	        String intervalPart = IntervalFormatter.intervalPart(interval);
	        String monthPart = ByMonthFormatter.byMonthPart(rule.byMonth);
	        String untilPart = UntilFormatter.untilPart(until);
	        
	        return "FREQ=YEARLY" + intervalPart + ";WKST=SU" + monthDayPart + monthPart + untilPart;
        }
        else
        {
            String dayPart = ByDayFormatter.byDayPart(rule.byDay);
            String monthPart = ByMonthFormatter.byMonthPart(rule.byMonth);
            String bySetPosPart = BySetPosFormatter.bySetPosPart(rule.bySetPos);	
            String intervalPart = IntervalFormatter.intervalPart(interval);
            String untilPart = UntilFormatter.untilPart(until);
            
            return "FREQ=YEARLY" + intervalPart + ";WKST=SU" + dayPart + monthPart + bySetPosPart + untilPart;        	
        }
    }
    
    /**
     * Builds the compact "YM" form. Unlike buildYearlyRule, it always includes every list, whether
     * or not byDay is set.
     */
    public static String buildYearMonthRule(int interval, RecurrenceRule rule, int wkst)
    {
        String monthPart = ByMonthFormatter.byMonthListPart(rule.byMonth);
        String bySetPosPart = BySetPosFormatter.bySetPosListPart(rule.bySetPos);
        String dayPart = ByDayFormatter.byDayListPart(rule.byDay);
        String monthDayPart = MonthDayFormatter.monthDayListPart(rule.byMonthDay);
        String countPart = CountFormatter.shortCountPart(wkst);

        // Example: interval 2 starts the rule with "YM2". The list parts follow, each starting
        // with its own space.
        return "YM" + String.valueOf(interval) + monthPart + bySetPosPart + dayPart + monthDayPart + countPart;
    }
        
    /**
     * Same as buildYearMonthRule, ending with the short UNTIL form in place of a count.
     */
    public static String buildYearMonthRuleUntil(int interval, RecurrenceRule rule, Date until)
    {
        String monthPart = ByMonthFormatter.byMonthListPart(rule.byMonth);
        String bySetPosPart = BySetPosFormatter.bySetPosListPart(rule.bySetPos);
        String dayPart = ByDayFormatter.byDayListPart(rule.byDay);
        String monthDayPart = MonthDayFormatter.monthDayListPart(rule.byMonthDay);
        String untilPart = UntilFormatter.shortUntilPart(until);

        return "YM" + String.valueOf(interval) + monthPart + bySetPosPart + dayPart + monthDayPart + untilPart;
    }
}
