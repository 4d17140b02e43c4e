package net.jalnero.junos.pulse.android.vcard;

import java.util.Collection;

final class ByDayFormatter {
    /**
     * ";BYDAY=MO,TU", or an empty string for a null or empty collection.
     */
    public static String toByDayPart(Collection<DayOfWeek> days) {
        return (days != null && !days.isEmpty()) ? ";BYDAY=" + join(",", days) : "";
    }

    /**
     * " MO TU", or an empty string for a null or empty collection.
     */
    public static String toCompactByDay(Collection<DayOfWeek> days) {
        return (days != null && !days.isEmpty()) ? " " + join(" ", days) : "";
    }

    private static String join(String separator, Collection<DayOfWeek> days) {
        StringBuilder sb = new StringBuilder();
        for (DayOfWeek day : days) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(day.name());
        }
        return sb.toString();
    }
}
