package net.jalnero.junos.pulse.android.vcard;

final class IntervalFormatter {
    public static String toIntervalPart(int interval) {
        return ";INTERVAL=" + interval;
    }
}
