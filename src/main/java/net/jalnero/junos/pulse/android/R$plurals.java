/*
 * Holds quantity-string ids 0x7F0A0000 to 0x7F0A0006 for Resources.getQuantityString, which picks
 * a form by the locale's plural rules. In English, a quantity of 1 selects the one form and 5
 * selects the other form.
 */
package net.jalnero.junos.pulse.android;

public final class R$plurals {
    public static final int minutes_ago_sub = 2131361792;
    public static final int hours_ago_sub = 2131361793;
    public static final int days_ago_sub = 2131361794;
    public static final int weeks_ago_sub = 2131361795;
    public static final int months_ago_sub = 2131361796;
    public static final int scan_virus_detected = 2131361797;
    public static final int scan_threat_detected = 2131361798;
}
