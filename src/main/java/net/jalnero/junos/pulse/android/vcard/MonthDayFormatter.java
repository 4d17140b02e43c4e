/*
 * Renders a month-day list either as an iCalendar ";BYMONTHDAY=" clause with comma-separated
 * values or as a space-prefixed, space-joined compact list, giving an empty string when the
 * converter returns null.
 */
package net.jalnero.junos.pulse.android.vcard;

final class MonthDayFormatter
{
    public static String monthDayPart(short[] shortList)
    {
        String [] rules = NumberListUtils.toValues(shortList);
        
        return (rules != null) ? ";BYMONTHDAY=" + NumberListUtils.join(",", rules) : "";    
    }

    public static String monthDayListPart(short[] shortList)
    {
        String [] rules = NumberListUtils.toMonthDayValues(shortList);
        
        return (rules != null) ? " " + NumberListUtils.join(" ", rules) : "";
    }
}
