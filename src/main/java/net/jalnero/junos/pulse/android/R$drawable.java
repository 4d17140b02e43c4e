/*
 * Names the app's drawable resources by int ids for Resources.getDrawable,
 * ImageView.setImageResource and similar calls. Those calls load the image or XML drawable that
 * matches the current screen density. The 140 fields are declared in alphabetical order, and their
 * values rise with that order one at a time, from 2130837504 (0x7F020000) to 2130837643
 * (0x7F02008B). Position in the list and entry index therefore coincide.
 */
package net.jalnero.junos.pulse.android;

public final class R$drawable {
    /**
     * This is entry 0 at 0x7F020000. The top byte, 0x7F, marks a resource of the app's own
     * package, the next byte is the type shared by every drawable here, and the low 16 bits give
     * the entry.
     */
    public static final int about_icon_menu = 2130837504;
    public static final int about_icon_small = 2130837505;
    public static final int action_button = 2130837506;
    public static final int action_button_normal = 2130837507;
    public static final int action_button_over = 2130837508;
    public static final int active_burst = 2130837509;
    /**
     * 2130837510 − 2130837504 = 6, so alert_bar is entry 6. The alert_bar_gray, green, normal,
     * over and red variants that follow take entries 7 to 11 in name order.
     */
    public static final int alert_bar = 2130837510;
    public static final int alert_bar_gray = 2130837511;
    public static final int alert_bar_green = 2130837512;
    public static final int alert_bar_normal = 2130837513;
    public static final int alert_bar_over = 2130837514;
    public static final int alert_bar_red = 2130837515;
    public static final int alert_icon_popup = 2130837516;
    public static final int alert_large = 2130837517;
    public static final int alert_small = 2130837518;
    public static final int alerts_menu_icon = 2130837519;
    public static final int arrow_closed = 2130837520;
    public static final int arrow_open = 2130837521;
    public static final int at_icon_alert = 2130837522;
    public static final int at_icon_inactive = 2130837523;
    public static final int at_icon_normal = 2130837524;
    public static final int at_icon_small = 2130837525;
    public static final int av_amber_icon = 2130837526;
    public static final int av_icon_alert = 2130837527;
    public static final int av_icon_inactive = 2130837528;
    public static final int av_icon_normal = 2130837529;
    public static final int av_icon_small = 2130837530;
    public static final int background_gradient_alt = 2130837531;
    public static final int background_gradient_main = 2130837532;
    public static final int background_gradient_main_burst = 2130837533;
    public static final int background_solid = 2130837534;
    public static final int backup_icon_alert = 2130837535;
    public static final int backup_icon_inactive = 2130837536;
    public static final int backup_icon_normal = 2130837537;
    public static final int backup_icon_popup = 2130837538;
    public static final int backup_icon_small = 2130837539;
    public static final int bg_pattern_home = 2130837540;
    public static final int brandmark_rule = 2130837541;
    public static final int browser_go = 2130837542;
    public static final int button_header = 2130837543;
    public static final int calendar_icon = 2130837544;
    /**
     * check_box is entry 41 and sorts before checkbox_checked (42), because ASCII underscore
     * (0x5F) is lower than the letter b (0x62).
     */
    public static final int check_box = 2130837545;
    public static final int checkbox_checked = 2130837546;
    public static final int checkbox_unchecked = 2130837547;
    public static final int connections_icon_normal = 2130837548;
    public static final int contacts_icon = 2130837549;
    public static final int custom_icon_alert = 2130837550;
    public static final int custom_icon_inactive = 2130837551;
    public static final int custom_icon_normal = 2130837552;
    public static final int dark_band_trans = 2130837553;
    public static final int default_connection_icon = 2130837554;
    public static final int detection_button_area = 2130837555;
    public static final int detection_tab = 2130837556;
    public static final int detection_tab_deselected = 2130837557;
    public static final int detection_tab_selected = 2130837558;
    public static final int detections_background = 2130837559;
    public static final int detections_icon = 2130837560;
    public static final int detections_icon_deselected = 2130837561;
    public static final int detections_icon_empty = 2130837562;
    public static final int detections_icon_selected = 2130837563;
    public static final int drop_down = 2130837564;
    public static final int dropdown_normal = 2130837565;
    public static final int dropdown_over = 2130837566;
    public static final int email_icon = 2130837567;
    public static final int file_detection_icon = 2130837568;
    public static final int footer = 2130837569;
    public static final int full_scan_popup_icon = 2130837570;
    public static final int header = 2130837571;
    public static final int header_logo = 2130837572;
    public static final int home_background_tile = 2130837573;
    public static final int home_tab = 2130837574;
    public static final int home_tab_deselected = 2130837575;
    public static final int home_tab_selected = 2130837576;
    public static final int icn18x18webbookmark = 2130837577;
    public static final int inactive_burst = 2130837578;
    public static final int intranet_icon = 2130837579;
    public static final int junos_lockup = 2130837580;
    public static final int junos_secured = 2130837581;
    /**
     * launchericon is 2130837582, entry 78 (0x4E). Methods that take a drawable resource id, such
     * as Notification.Builder.setSmallIcon(int), accept a value like this directly rather than a
     * bitmap.
     */
    public static final int launchericon = 2130837582;
    public static final int limited_active_burst = 2130837583;
    public static final int lock_background = 2130837584;
    public static final int lock_screen_icon = 2130837585;
    public static final int mc_icon_inactive = 2130837586;
    public static final int mc_icon_normal = 2130837587;
    public static final int mc_icon_small = 2130837588;
    public static final int module_button = 2130837589;
    public static final int module_button_disabled = 2130837590;
    public static final int module_button_large = 2130837591;
    public static final int module_button_large_normal = 2130837592;
    public static final int module_button_large_over = 2130837593;
    public static final int module_button_normal = 2130837594;
    public static final int module_button_over = 2130837595;
    /**
     * notification is entry 92 (0x5C), and the thirteen notification_* drawables after it take
     * entries 93 to 105 in name order.
     */
    public static final int notification = 2130837596;
    public static final int notification_admin = 2130837597;
    public static final int notification_app_update = 2130837598;
    public static final int notification_encryption = 2130837599;
    public static final int notification_password = 2130837600;
    public static final int notification_priority_critical = 2130837601;
    public static final int notification_priority_high = 2130837602;
    public static final int notification_priority_low = 2130837603;
    public static final int notification_priority_medium = 2130837604;
    public static final int notification_priority_none = 2130837605;
    public static final int notification_revocation = 2130837606;
    public static final int notification_scan_progress = 2130837607;
    public static final int notification_scream = 2130837608;
    public static final int notification_security = 2130837609;
    public static final int progress_bar = 2130837610;
    public static final int refresh_menu_icon = 2130837611;
    public static final int registration_menu_icon = 2130837612;
    public static final int rounded_background = 2130837613;
    public static final int scan_cancel_popup_icon = 2130837614;
    public static final int scan_icon_popup = 2130837615;
    public static final int section_bar = 2130837616;
    public static final int section_header = 2130837617;
    public static final int section_seperator = 2130837618;
    public static final int security_icon = 2130837619;
    public static final int settings_button = 2130837620;
    public static final int settings_button_disabled = 2130837621;
    public static final int settings_button_normal = 2130837622;
    public static final int settings_icon_small = 2130837623;
    public static final int settings_menu_icon = 2130837624;
    /**
     * This is entry 121 (0x79). Resources.getDrawable throws Resources.NotFoundException for an id
     * with no drawable behind it, so a number that matches no resource fails at the lookup.
     */
    public static final int splashscreen = 2130837625;
    public static final int standard_button = 2130837626;
    public static final int standard_button_normal = 2130837627;
    public static final int standard_button_over = 2130837628;
    public static final int status_icon = 2130837629;
    public static final int status_icon_normal = 2130837630;
    /**
     * threat_critical, threat_low, threat_normal and threat_severe take entries 127 to 130. They
     * are ordered by name alone, like every other field here.
     */
    public static final int threat_critical = 2130837631;
    public static final int threat_low = 2130837632;
    public static final int threat_normal = 2130837633;
    public static final int threat_severe = 2130837634;
    public static final int tick = 2130837635;
    public static final int update_icon_small = 2130837636;
    public static final int url_icon_inactive = 2130837637;
    public static final int vpn_icon = 2130837638;
    public static final int vpn_icon_small = 2130837639;
    public static final int whitelist_icon = 2130837640;
    public static final int whitelist_icon_deselected = 2130837641;
    public static final int whitelist_icon_empty = 2130837642;
    /**
     * This is the last entry, 139 (0x8B): 2130837504 + 139 = 2130837643, so the 140 ids leave no
     * gaps.
     */
    public static final int whitelist_icon_selected = 2130837643;
}
