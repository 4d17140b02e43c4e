/*
 * Holds int ids for array resources, which Resources.getStringArray or getTextArray resolve to a
 * list. Every value shares the upper half 0x7F06; for example, update_settings_entries is
 * 0x7F060000.
 */
package net.jalnero.junos.pulse.android;

public final class R$array {
    public static final int enabled_or_disabled = 2131099649;
    public static final int update_settings_entries = 2131099648;
    public static final int vg_sub_feature_names = 2131099650;
    public static final int vg_sub_feature_summaries = 2131099651;
    public static final int rm_sub_feature_names = 2131099652;
    public static final int rm_sub_feature_summaries = 2131099653;
    public static final int br_sub_feature_names = 2131099654;
    public static final int br_sub_feature_summaries = 2131099655;
    public static final int url_sub_feature_names = 2131099656;
    public static final int url_sub_feature_summaries = 2131099657;
    /**
     * This is the largest id here: 2131099658 is 0x7F06000A, entry 10. The eleven values fill
     * entries 0 through 10, each used once.
     */
    public static final int vpn_disconnect_reasons = 2131099658;
}
