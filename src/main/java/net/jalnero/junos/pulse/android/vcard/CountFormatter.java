package net.jalnero.junos.pulse.android.vcard;

final class CountFormatter {
    /**
     * ";COUNT=n"; a count of 0 means no end and gives an empty string.
     */
    public static String toCountPart(int count) {
        return (count > 0) ? ";COUNT=" + count : "";
    }

    /**
     * " #n"; in the compact form "#0" means no end.
     */
    public static String toCompactCount(int count) {
        return " #" + count;
    }
}
