package net.jalnero.junos.pulse.android.vcard;

final class BySetPosFormatter {
    /**
     * ";BYSETPOS=1,-1", or an empty string for a null or empty list.
     */
    public static String toPart(short[] positions) {
        String[] values = NumberListUtils.toValues(positions);
        return (values != null) ? ";BYSETPOS=" + NumberListUtils.join(",", values) : "";
    }

    /**
     * The vCalendar 1.0 occurrence list " 1+ 1-", or an empty string for a null or empty list.
     */
    public static String toCompactPart(short[] positions) {
        if (positions == null || positions.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (short p : positions) {
            sb.append(' ').append(Math.abs(p)).append(p < 0 ? '-' : '+');
        }
        return sb.toString();
    }
}
