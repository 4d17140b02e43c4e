package net.jalnero.junos.pulse.android.vcard;

final class WeekStartRule {
    /**
     * Always Sunday. It is placed before the BYDAY part in every RRULE built here.
     */
    public static String weekStartSuffix() {
        return ";WKST=SU";
    }

    private static int formatVersion = 1;

    private static String emptyValue() {
        return null;
    }
}
