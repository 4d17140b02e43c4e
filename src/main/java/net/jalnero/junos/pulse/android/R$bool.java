/*
 * Maps boolean resource names to int ids, which Resources.getBoolean resolves to true or false for
 * the current configuration. A value can therefore differ by resource qualifier while the id stays
 * fixed. The 46 ids run without gaps from 2131165184 (0x7F070000) to 2131165229 (0x7F07002D). The
 * upper 16 bits, 0x7F07, mark the app package and this resource type, and the low 16 bits give the
 * entry.
 */
package net.jalnero.junos.pulse.android;

public final class R$bool {
    /**
     * This is entry 0, since 2131165184 minus the type base 2131165184 is 0. Resources.getBoolean
     * throws Resources.NotFoundException when no boolean value stands behind an id.
     */
    public static final int showToolkitVersion = 2131165184;
    public static final int use_intranet = 2131165185;
    public static final int use_email = 2131165186;
    public static final int use_server = 2131165187;
    public static final int use_security = 2131165188;
    public static final int use_status = 2131165189;
    /**
     * 2131165190 is 0x7F070006, entry 6. Each field is a static final int set by a literal, so it
     * is a compile-time constant. Classes that read it embed the number 2131165190 itself rather
     * than this field, and a class built against an older number keeps that older number.
     */
    public static final int use_eula = 2131165190;
    public static final int check_install_vpnplugin = 2131165191;
    public static final int use_profiles = 2131165192;
    public static final int use_signin = 2131165193;
    public static final int use_signout = 2131165194;
    public static final int use_profiles_spinner = 2131165195;
    public static final int broadcast_status = 2131165196;
    public static final int left_aligned_logo = 2131165197;
    public static final int show_homescreen_title = 2131165198;
    public static final int show_vpn = 2131165199;
    public static final int show_security = 2131165200;
    public static final int show_alert_bar = 2131165201;
    public static final int show_mc_button = 2131165202;
    public static final int show_av_button = 2131165203;
    public static final int show_br_button = 2131165204;
    public static final int show_url_button = 2131165205;
    public static final int use_inapp_updating = 2131165206;
    public static final int always_hide_antitheft_button = 2131165207;
    public static final int hide_at_upsell_screen_small_icon = 2131165208;
    public static final int hide_av_upsell_screen_small_icon = 2131165209;
    public static final int hide_mc_upsell_screen_small_icon = 2131165210;
    public static final int hide_br_upsell_screen_small_icon = 2131165211;
    public static final int hide_url_upsell_screen_small_icon = 2131165212;
    public static final int hide_upsell_button = 2131165213;
    public static final int show_antitheft_lock = 2131165214;
    public static final int show_antitheft_wipe = 2131165215;
    public static final int show_antitheft_scream = 2131165216;
    public static final int show_antitheft_locate = 2131165217;
    public static final int show_custom_button = 2131165218;
    public static final int confirm_before_upsell_webview = 2131165219;
    public static final int use_web_view_for_upsell = 2131165220;
    public static final int use_web_view_for_custom_url = 2131165221;
    public static final int enable_phonenumber_validation = 2131165222;
    public static final int use_samsung_for_grace_period = 2131165223;
    public static final int always_scan_prohibited_app = 2131165224;
    public static final int autoregister_app_check = 2131165225;
    public static final int need_application_not_registered_notification = 2131165226;
    public static final int application_not_registered_notification_dismissable = 2131165227;
    public static final int need_license_expired_notification = 2131165228;
    /**
     * This is the last entry, 45 (0x2D), since 2131165184 + 45 = 2131165229. No two fields here
     * share a value, so each name resolves to a different boolean.
     */
    public static final int license_expired_notification_dismissable = 2131165229;
}
