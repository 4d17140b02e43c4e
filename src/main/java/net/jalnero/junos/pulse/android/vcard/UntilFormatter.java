package net.jalnero.junos.pulse.android.vcard;

import java.util.Date;

final class UntilFormatter {
    public static String toUntilPart(Date until) {
        return ";UNTIL=" + format(until);
    }

    public static String toCompactUntil(Date until) {
        return " " + format(until);
    }

    private static String format(Date date) {
        synchronized (RecurrenceRuleConverter.compactDateFormat) {
            return RecurrenceRuleConverter.compactDateFormat.format(date);
        }
    }
}
