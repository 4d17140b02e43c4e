package net.jalnero.junos.pulse.android.vcard;

final class DailyFormatter {
    public static String toDailyRule(int interval, int count) {
        return "FREQ=DAILY" +
                IntervalFormatter.toIntervalPart(interval) +
                CountFormatter.toCountPart(count);
    }

    public static String toCompactDaily(int interval, int count) {
        return "D" + String.valueOf(interval) +
                CountFormatter.toCompactCount(count);
    }
}
