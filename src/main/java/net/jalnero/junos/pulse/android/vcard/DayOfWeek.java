package net.jalnero.junos.pulse.android.vcard;

/**
 * Week days under their two-letter RRULE names, Sunday first.
 */
enum DayOfWeek {
    SU, MO, TU, WE, TH, FR, SA;

    /**
     * The day named by the last two letters of the token ("MO", "1MO", "-1FR"), or null.
     */
    static DayOfWeek fromToken(String token) {
        if (token == null || token.length() < 2) {
            return null;
        }
        String name = token.substring(token.length() - 2).toUpperCase();
        for (DayOfWeek day : values()) {
            if (day.name().equals(name)) {
                return day;
            }
        }
        return null;
    }
}
