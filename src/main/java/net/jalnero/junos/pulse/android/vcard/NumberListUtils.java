package net.jalnero.junos.pulse.android.vcard;

/**
 * Number lists of recurrence rules as text.
 */
final class NumberListUtils {

    /**
     * The numbers as RRULE values ("15", "-1"), or null for a null or empty list.
     */
    public static String[] toValues(short[] list) {
        if (list == null || list.length == 0) {
            return null;
        }
        String[] values = new String[list.length];
        for (int i = 0; i < list.length; ++i) {
            values[i] = String.valueOf(list[i]);
        }
        return values;
    }

    /**
     * The numbers in the vCalendar 1.0 form, where a negative number is written with a trailing
     * minus ("1-" is the last one), or null for a null or empty list.
     */
    public static String[] toMonthDayValues(short[] list) {
        if (list == null || list.length == 0) {
            return null;
        }
        String[] values = new String[list.length];
        for (int i = 0; i < list.length; ++i) {
            values[i] = list[i] < 0 ? (-list[i]) + "-" : String.valueOf(list[i]);
        }
        return values;
    }

    public static String join(String separator, String[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; ++i) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /**
     * Reads one number of either form: "15", "+15", "-1", "15+", "1-". Returns null when the text
     * is no number.
     */
    static Short parseNumber(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        boolean negative = false;
        if (t.endsWith("+") || t.endsWith("-")) {
            negative = t.endsWith("-");
            t = t.substring(0, t.length() - 1);
        }
        if (t.startsWith("+") || t.startsWith("-")) {
            negative = t.startsWith("-");
            t = t.substring(1);
        }
        if (t.length() == 0) {
            return null;
        }
        for (int i = 0; i < t.length(); ++i) {
            if (!Character.isDigit(t.charAt(i))) {
                return null;
            }
        }
        try {
            short n = Short.parseShort(t);
            return Short.valueOf((short) (negative ? -n : n));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static short[] toArray(java.util.List<Short> list) {
        short[] result = new short[list.size()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = list.get(i);
        }
        return result;
    }
}
