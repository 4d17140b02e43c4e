package net.jalnero.junos.pulse.android.vcard;

final class ByMonthFormatter {
    public static String toByMonthPart(short[] months) {
        String[] values = NumberListUtils.toValues(months);
        return (values != null) ? ";BYMONTH=" + NumberListUtils.join(",", values) : "";
    }

    public static String toCompactByMonth(short[] months) {
        String[] values = NumberListUtils.toValues(months);
        return (values != null) ? " " + NumberListUtils.join(" ", values) : "";
    }
}
