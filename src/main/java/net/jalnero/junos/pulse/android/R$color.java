/*
 * Gives each color resource an int id for Resources.getColor, which yields a packed ARGB int, or
 * for getColorStateList when the resource is a state list. The 89 ids cover entries 0 through 88
 * of the 0x7F08 range with no gaps. The fields are not declared in numeric order: one block holds
 * entries 14 to 84, the next holds 1 to 13, and the last holds 85 to 88. A field's position in
 * this class therefore says nothing about its entry index.
 */
package net.jalnero.junos.pulse.android;

public final class R$color {
    /**
     * This is entry 0: 2131230720 is exactly 0x7F080000, the base of this range.
     */
    public static final int splash_text_color = 2131230720;
    /**
     * 2131230734 − 2131230720 = 14 (0x0E), so this block starts after the thirteen entries that
     * are declared further down.
     */
    public static final int progress_background_gradient_start = 2131230734;
    public static final int progress_background_gradient_end = 2131230735;
    public static final int progress_primary_gradient_start = 2131230736;
    public static final int progress_primary_gradient_end = 2131230737;
    public static final int progress_secondary_gradient_start = 2131230738;
    public static final int progress_secondary_gradient_end = 2131230739;
    public static final int detection_tab_selected = 2131230740;
    public static final int detection_tab_deselected = 2131230741;
    public static final int action_button_text = 2131230742;
    public static final int backup_button = 2131230743;
    public static final int backup_item_type = 2131230744;
    public static final int backup_item_count = 2131230745;
    public static final int backup_message = 2131230746;
    public static final int settings_item = 2131230747;
    public static final int settings_item_descr = 2131230748;
    public static final int settings_item_disable_text = 2131230749;
    public static final int settings_item_disable_background = 2131230750;
    public static final int horizontal_line = 2131230751;
    public static final int scan_progress_header = 2131230752;
    public static final int scan_progress_subtitle = 2131230753;
    public static final int scan_progress_file = 2131230754;
    public static final int scan_progress_count = 2131230755;
    public static final int scan_progress_button = 2131230756;
    public static final int backup_progress_header = 2131230757;
    public static final int backup_progress_text = 2131230758;
    public static final int about_text = 2131230759;
    public static final int popup_text = 2131230760;
    public static final int mc_feature_text = 2131230761;
    public static final int mc_title_subtext = 2131230762;
    public static final int mc_title_text = 2131230763;
    public static final int detection_popup_background = 2131230764;
    public static final int detection_popup_text = 2131230765;
    public static final int detection_button_background = 2131230766;
    public static final int detections_empty_text = 2131230767;
    public static final int whitelist_empty_text = 2131230768;
    public static final int update_item = 2131230769;
    public static final int update_item_desc = 2131230770;
    public static final int scan_dialog_item = 2131230771;
    public static final int scan_dialog_item_desc = 2131230772;
    public static final int button_text = 2131230773;
    public static final int lockscreen_message = 2131230774;
    public static final int drop_shadow = 2131230775;
    public static final int create_profile_text = 2131230776;
    public static final int profile_list_item = 2131230777;
    public static final int status_text = 2131230778;
    public static final int footer_text = 2131230779;
    public static final int invalid_cert_text = 2131230780;
    public static final int urs_status_text = 2131230781;
    public static final int bookmark_text = 2131230782;
    /**
     * white, black and gray are entries 63, 64 and 65 (2131230783 − 2131230720 = 63). The field
     * holds only an id; the ARGB value itself is obtained from getColor at run time.
     */
    public static final int white = 2131230783;
    public static final int black = 2131230784;
    public static final int gray = 2131230785;
    public static final int support_info_header = 2131230786;
    public static final int support_info_detail = 2131230787;
    public static final int eula_background = 2131230788;
    public static final int logs_text = 2131230789;
    public static final int logs_dropdown = 2131230790;
    public static final int minimal_custom_text = 2131230791;
    public static final int minimal_custom_text_2 = 2131230792;
    public static final int dropdown_resource = 2131230793;
    public static final int settings_button_active = 2131230794;
    public static final int settings_button_inactive = 2131230795;
    public static final int register_text = 2131230796;
    public static final int phone_validation_text = 2131230797;
    public static final int eas_popup_background = 2131230798;
    public static final int eas_popup_text = 2131230799;
    public static final int notification_header_color = 2131230800;
    public static final int notification_alert_header_color = 2131230801;
    public static final int notification_notif_header_color = 2131230802;
    public static final int notification_textcolor_clickable = 2131230803;
    /**
     * The first block ends here at entry 84 (0x54), and the next field jumps back to entry 1.
     */
    public static final int notification_textcolor_non_clickable = 2131230804;
    /**
     * Entries 1 to 13 start here, with 2131230721 as 0x7F080001. Values stay unique across all
     * three blocks, so two names never resolve to the same color resource.
     */
    public static final int home_header = 2131230721;
    public static final int security_alert = 2131230722;
    public static final int security_button_header_active = 2131230723;
    public static final int security_button_header_inactive = 2131230724;
    public static final int security_button_msg_active = 2131230725;
    public static final int security_button_msg_inactive = 2131230726;
    public static final int vpn_button_header = 2131230727;
    public static final int vpn_button_msg = 2131230728;
    public static final int detection_name = 2131230729;
    public static final int detection_type = 2131230730;
    public static final int detection_description = 2131230731;
    public static final int header_title = 2131230732;
    public static final int section_title = 2131230733;
    /**
     * The last block resumes at entry 85 (2131230805 = 0x7F080055), right after the 84 that closed
     * the first block.
     */
    public static final int security_button_header = 2131230805;
    public static final int security_button_msg = 2131230806;
    public static final int settings_button = 2131230807;
    /**
     * This is the highest id, 0x7F080058 (entry 88), which gives 89 entries when entry 0 is
     * counted.
     */
    public static final int tab_text = 2131230808;
}
