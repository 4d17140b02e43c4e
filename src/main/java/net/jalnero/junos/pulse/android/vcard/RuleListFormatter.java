/*
 * Renders a year-day list as an iCalendar ";BYYEARDAY=" clause, and a week-number list as a
 * space-prefixed list built with the month-day converter. Either gives an empty string when the
 * converter returns null.
 */
package net.jalnero.junos.pulse.android.vcard;

final class RuleListFormatter
{
    public static String yearDayPart(short[] shortList)
    {
        String [] rules = NumberListUtils.toValues(shortList);
        
        return (rules != null) ? ";BYYEARDAY=" + NumberListUtils.join(",", rules) : "";    
    }

    public static String weekNoPart(short[] shortList)
    {
        String [] rules = NumberListUtils.toMonthDayValues(shortList);
        
        return (rules != null) ? " " + NumberListUtils.join(" ", rules) : "";
    }
}
