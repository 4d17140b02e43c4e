/*
 * Lists the view and menu-item ids used with Activity.findViewById, View.findViewById and
 * MenuItem.getItemId. findViewById returns null when no view in the searched hierarchy carries the
 * id. Values range from 2131623936 (0x7F0E0000, entry 0) to 2131624256 (0x7F0E0140, entry 320).
 * Fields are sorted by name in ASCII order, uppercase before lowercase, while the values follow a
 * different order, so an id's entry cannot be read off its position.
 */
package net.jalnero.junos.pulse.android;

public final class R$id {
    /**
     * 2131624216 − 2131623936 = 280 (0x118), giving 0x7F0E0118. This field comes first only
     * because uppercase B sorts before every lowercase letter.
     */
    public static final int BT_not_restricted_id = 2131624216;
    public static final int Emergency_Button = 2131624052;
    /**
     * Lock_Descr_TextView, Lock_Password_EditText, Lock_Button and Emergency_Button take the
     * consecutive entries 113 to 116. Name order puts Emergency_Button and Lock_Button ahead of
     * the two lower-numbered ids.
     */
    public static final int Lock_Button = 2131624051;
    public static final int Lock_Descr_TextView = 2131624049;
    public static final int Lock_Password_EditText = 2131624050;
    /**
     * This is entry 112 (0x70). An id is only an int, not a view, so the View that findViewById
     * returns must still be cast, and a cast to the wrong widget class throws ClassCastException.
     */
    public static final int TextView01 = 2131624048;
    public static final int URSProgressBar = 2131624079;
    public static final int URSStatusText = 2131624080;
    /**
     * about_email is entry 3, while about_url, declared after it, is entry 2. Within one name
     * prefix the numbers need not follow the names.
     */
    public static final int about_email = 2131623939;
    public static final int about_toolkit_layout = 2131623940;
    public static final int about_url = 2131623938;
    public static final int accept = 2131623966;
    public static final int allow_button = 2131624009;
    public static final int anti_theft_item_id = 2131623947;
    public static final int anti_theft_item_noline_id = 2131623948;
    public static final int anti_theft_item_summary = 2131623949;
    public static final int anti_theft_layout = 2131624114;
    public static final int anti_theft_section = 2131623942;
    public static final int anti_theft_section2 = 2131623944;
    /**
     * This is entry 157 (0x9D). Android saves and restores each view's state under its id, so two
     * views sharing an id in one hierarchy would overwrite each other's saved state.
     */
    public static final int app_scan = 2131624093;
    public static final int app_update_button = 2131624161;
    public static final int app_update_progress = 2131624233;
    public static final int av_db_version_layout = 2131624183;
    public static final int av_db_version_value = 2131624184;
    public static final int av_engine_layout = 2131624189;
    public static final int av_engine_value = 2131624190;
    public static final int av_settings_button = 2131624160;
    public static final int backup_button = 2131623953;
    public static final int backup_calendar_count = 2131623959;
    public static final int backup_calendar_icon = 2131623957;
    public static final int backup_calendar_text = 2131623958;
    public static final int backup_contact_count = 2131623956;
    public static final int backup_contact_icon = 2131623954;
    public static final int backup_contact_text = 2131623955;
    public static final int backup_progress_bar = 2131623963;
    public static final int backup_progress_header = 2131623962;
    public static final int backup_progress_message = 2131623964;
    public static final int backup_restore_text = 2131623961;
    public static final int backup_warning_text = 2131623960;
    public static final int brecvd = 2131624171;
    public static final int brecvdt = 2131624170;
    public static final int bsent = 2131624169;
    public static final int bsentt = 2131624168;
    public static final int build_id_layout = 2131624180;
    public static final int build_id_value = 2131624181;
    public static final int camera_not_restricted_id = 2131624214;
    /**
     * cancel is entry 67 (0x43) and cancel_profile is entry 48 (0x30). These are separate
     * resources: a lookup with the wrong one returns whatever view holds that other id, or null if
     * none does.
     */
    public static final int cancel = 2131624003;
    public static final int cancel_profile = 2131623984;
    public static final int cc_code_value = 2131624205;
    public static final int certificate_layout = 2131623975;
    public static final int certificate_path = 2131623976;
    public static final int clearHistory = 2131624221;
    public static final int clear_logs = 2131624054;
    public static final int confirm_password = 2131624122;
    public static final int create_profile = 2131623982;
    public static final int current_loaction = 2131624074;
    public static final int customizable_button = 2131624116;
    public static final int decline = 2131623968;
    public static final int delete_profile = 2131623986;
    public static final int detail_app_icon = 2131624004;
    public static final int detail_app_name = 2131623937;
    public static final int detail_app_type = 2131624006;
    public static final int detail_threat_level = 2131624005;
    public static final int detection_button_layout = 2131624083;
    public static final int detection_detail_layout = 2131624007;
    public static final int detection_info_layout = 2131624086;
    public static final int detection_url_layout = 2131624010;
    public static final int device_build_layout = 2131624208;
    public static final int device_build_value = 2131624209;
    public static final int device_id_layout = 2131624174;
    public static final int device_id_value = 2131624175;
    public static final int device_model_id_layout = 2131624202;
    public static final int device_model_id_value = 2131624203;
    public static final int device_model_layout = 2131624200;
    public static final int device_model_value = 2131624201;
    public static final int device_name_layout = 2131624206;
    public static final int device_name_value = 2131624207;
    public static final int dir_name = 2131624022;
    public static final int dir_type = 2131624023;
    public static final int dis_server_layout = 2131624197;
    public static final int dis_server_value = 2131624198;
    public static final int dont_ask_again_checkbox = 2131624024;
    public static final int dont_show_check = 2131624001;
    public static final int duration = 2131624167;
    public static final int durationt = 2131624166;
    /**
     * This is entry 300 (0x12C). View.setId can give such a value to a view built in code, which
     * findViewById then finds exactly as it would a view inflated from XML.
     */
    public static final int dynamic = 2131624236;
    public static final int eas_password = 2131624026;
    public static final int eas_popup_cancel_button = 2131624028;
    public static final int eas_popup_detail = 2131624025;
    public static final int eas_popup_ok_button = 2131624027;
    public static final int editView = 2131624047;
    public static final int email = 2131624242;
    public static final int eula_buttons = 2131624030;
    public static final int exchange_id = 2131624218;
    public static final int exchanges = 2131624217;
    public static final int feature_upsell_item_summary = 2131624034;
    public static final int features_list_section = 2131624033;
    public static final int flipper = 2131624108;
    public static final int footer_id = 2131623987;
    public static final int full_scan = 2131624095;
    public static final int full_scan_time = 2131624021;
    public static final int goBookmark = 2131623999;
    public static final int goButton = 2131624046;
    public static final int go_up = 2131624075;
    public static final int gps = 2131624069;
    public static final int header = 2131623994;
    /**
     * header_id holds entry 0, since 2131623936 is exactly 0x7F0E0000, the lowest id in this
     * class. header (entry 58) and header_title (entry 59) are distinct ids despite the similar
     * names.
     */
    public static final int header_id = 2131623936;
    public static final int header_title = 2131623995;
    public static final int header_title_text = 2131623941;
    public static final int help_text_view = 2131624040;
    public static final int home_header_layout = 2131624041;
    public static final int home_header_logo = 2131624042;
    public static final int home_header_text = 2131624043;
    public static final int horizontalLine = 2131624044;
    /**
     * This is entry 56 (0x38). Platform ids such as those in android.R.id carry the top byte 0x01,
     * so they never equal a value here, whose top byte is 0x7F.
     */
    public static final int icon = 2131623992;
    public static final int imei_layout = 2131624176;
    public static final int imei_value = 2131624177;
    public static final int intranet = 2131624241;
    public static final int intranet_header = 2131624045;
    public static final int invalid_cert_warn = 2131623965;
    public static final int ipaddr = 2131624173;
    public static final int ipaddrt = 2131624172;
    public static final int juniper_logo_id = 2131624037;
    public static final int key_path = 2131623978;
    public static final int license_code = 2131624124;
    public static final int license_key_layout = 2131624193;
    public static final int license_key_value = 2131624194;
    public static final int linkImage = 2131623997;
    public static final int linklayout = 2131623996;
    /**
     * This is entry 117, 0x7F0E0075. The layout resource also named logs has 0x7F030026, so the
     * same name in two resource types still gives two unrelated numbers.
     */
    public static final int logs = 2131624053;
    public static final int logs_layout = 2131624243;
    public static final int make_active_profile = 2131623985;
    public static final int malware_detected_popup_detail = 2131624058;
    public static final int malware_engine_layout = 2131624191;
    public static final int malware_engine_value = 2131624192;
    public static final int malware_scan_time = 2131624019;
    public static final int malware_version_layout = 2131624185;
    public static final int malware_version_value = 2131624186;
    public static final int mdm_policy_layout = 2131624210;
    public static final int mdm_policy_name_value = 2131624211;
    public static final int mdm_policy_version_value = 2131624212;
    /**
     * The menu_* ids take entries 311 to 316 (0x137 to 0x13C). MenuItem.getItemId returns one of
     * them for an item declared with it. Each field is a compile-time constant, so it may serve as
     * a case label in a switch over that result.
     */
    public static final int menu_about = 2131624247;
    public static final int menu_alerts = 2131624249;
    public static final int menu_refresh = 2131624250;
    public static final int menu_register = 2131624252;
    public static final int menu_settings = 2131624248;
    public static final int menu_support = 2131624251;
    public static final int message = 2131624000;
    public static final int message_prompt = 2131624073;
    public static final int minimal_custom_button = 2131624065;
    public static final int minimal_custom_text = 2131624063;
    public static final int minimal_custom_text_2 = 2131624064;
    public static final int msg_server_layout = 2131624195;
    public static final int msg_server_value = 2131624196;
    public static final int msisdn_layout = 2131624178;
    public static final int msisdn_value = 2131624179;
    public static final int myCheckBox = 2131624036;
    public static final int navigation_bar = 2131624246;
    public static final int new_profile = 2131624076;
    public static final int notificationImage = 2131623988;
    public static final int notificationText = 2131623990;
    public static final int notificationTitle = 2131623989;
    public static final int notification_item_id = 2131624070;
    public static final int notification_item_noline_id = 2131624071;
    public static final int notification_item_summary = 2131624072;
    public static final int notification_section = 2131624081;
    public static final int notification_section2 = 2131624082;
    public static final int ok = 2131624002;
    public static final int os_version_value = 2131624199;
    /**
     * password, username and submit are the consecutive entries 15, 14 and 16. Alphabetical order
     * places them far apart in this list.
     */
    public static final int password = 2131623951;
    public static final int phone_number = 2131624126;
    public static final int phone_number_footer = 2131624127;
    public static final int phone_number_header = 2131624125;
    public static final int pick_cert_path = 2131623977;
    public static final int pick_key_path = 2131623979;
    public static final int picture = 2131624067;
    public static final int popup_close_button = 2131624062;
    public static final int popup_more_info_button = 2131624061;
    public static final int popup_uninstall_button = 2131624060;
    public static final int profile = 2131624056;
    public static final int profile_layout = 2131624240;
    public static final int profile_list_item_name = 2131624077;
    public static final int profile_list_item_url = 2131624078;
    /**
     * The profile_menu_* ids take the top four entries, 317 to 320, with profile_menu_delete at
     * 2131624256 (0x7F0E0140) as the largest value in the class. A context-menu item reports its
     * id through MenuItem.getItemId in the same way.
     */
    public static final int profile_menu_connect = 2131624253;
    public static final int profile_menu_default = 2131624254;
    public static final int profile_menu_delete = 2131624256;
    public static final int profile_menu_edit = 2131624255;
    public static final int profile_name = 2131623969;
    public static final int profile_name_value = 2131623970;
    public static final int profile_realm = 2131623980;
    public static final int profile_role = 2131623981;
    public static final int profile_url = 2131623971;
    public static final int profile_url_value = 2131623972;
    public static final int profile_username = 2131623973;
    public static final int prohibited_version_layout = 2131624187;
    public static final int prohibited_version_value = 2131624188;
    public static final int register = 2131624128;
    public static final int restrictions = 2131624213;
    public static final int results_app_description = 2131624091;
    public static final int results_app_icon = 2131624087;
    public static final int results_app_name = 2131624089;
    public static final int results_app_type = 2131624090;
    public static final int results_expand_icon = 2131624092;
    public static final int results_item_layout = 2131624085;
    public static final int results_threat_level = 2131624088;
    public static final int rule_description = 2131624012;
    public static final int rule_name = 2131624011;
    public static final int rule_url = 2131624014;
    public static final int rule_url_layout = 2131624013;
    /**
     * save_profile is entry 47. create_profile, cancel_profile, make_active_profile and
     * delete_profile take 46, 48, 49 and 50, so the five ids are consecutive even though name
     * order scatters them.
     */
    public static final int save_profile = 2131623983;
    public static final int scan_button = 2131624018;
    public static final int scan_button_layout = 2131624017;
    /**
     * scan_cancel is entry 161. Together, scan_ok, scan_cancel, scan_progress_header,
     * scan_progress_subtitle, scan_progress_bar, scan_current_file, scan_count and scan_finish
     * hold the consecutive entries 160 to 167.
     */
    public static final int scan_cancel = 2131624097;
    public static final int scan_count = 2131624102;
    public static final int scan_current_file = 2131624101;
    public static final int scan_finish = 2131624103;
    public static final int scan_ok = 2131624096;
    public static final int scan_progress_bar = 2131624100;
    public static final int scan_progress_header = 2131624098;
    public static final int scan_progress_subtitle = 2131624099;
    public static final int sd_card_scan = 2131624094;
    public static final int sd_scan_time = 2131624020;
    public static final int section = 2131623991;
    public static final int section_title = 2131623993;
    public static final int security_av_layout = 2131624111;
    public static final int security_backup_layout = 2131624112;
    public static final int security_info_layout = 2131624107;
    public static final int security_item_header = 2131624105;
    public static final int security_item_icon = 2131624104;
    public static final int security_item_msg = 2131624106;
    public static final int security_monitor_layout = 2131624113;
    public static final int security_settings_app_scan_layout = 2131624132;
    public static final int security_settings_archive_scan_layout = 2131624140;
    public static final int security_settings_auto_malware_layout = 2131624148;
    public static final int security_settings_sd_scan_layout = 2131624136;
    public static final int security_settings_skip_media_scan_layout = 2131624144;
    public static final int security_update_app_text = 2131624110;
    public static final int security_update_settings_text = 2131624109;
    public static final int security_url_text = 2131624118;
    public static final int send_logs = 2131624220;
    public static final int server = 2131624165;
    /**
     * servert and server are entries 228 and 229. The pairs durationt/duration, bsentt/bsent,
     * brecvdt/brecvd and ipaddrt/ipaddr continue through 237, and in each pair the name with the
     * extra trailing t takes the lower number.
     */
    public static final int servert = 2131624164;
    /**
     * This is entry 199. With security_settings_app_scan_layout (196), settings_app_scan_text
     * (197) and settings_app_scan_desc (198) it forms a run of layout, text, desc and check. The
     * sd, archive, skip_media and auto_malware groups repeat that order at 200 to 203, 204 to 207,
     * 208 to 211 and 212 to 215.
     */
    public static final int settings_app_scan_check = 2131624135;
    public static final int settings_app_scan_desc = 2131624134;
    public static final int settings_app_scan_text = 2131624133;
    public static final int settings_archive_scan_check = 2131624143;
    public static final int settings_archive_scan_desc = 2131624142;
    public static final int settings_archive_scan_text = 2131624141;
    public static final int settings_auto_malware_check = 2131624151;
    public static final int settings_auto_malware_desc = 2131624150;
    public static final int settings_auto_malware_text = 2131624149;
    public static final int settings_autoscan_interval = 2131624156;
    public static final int settings_autoscan_layout = 2131624153;
    public static final int settings_autoscan_text = 2131624154;
    public static final int settings_default_section = 2131624131;
    public static final int settings_header = 2131624130;
    public static final int settings_header_layout = 2131624129;
    public static final int settings_scheduler_section = 2131624152;
    public static final int settings_sd_scan_check = 2131624139;
    public static final int settings_sd_scan_desc = 2131624138;
    public static final int settings_sd_scan_text = 2131624137;
    public static final int settings_skip_media_scan_check = 2131624147;
    public static final int settings_skip_media_scan_desc = 2131624146;
    public static final int settings_skip_media_scan_text = 2131624145;
    public static final int settings_update_virus_desc = 2131624155;
    public static final int settings_update_virus_interval = 2131624159;
    public static final int settings_update_virus_layout = 2131624157;
    public static final int settings_update_virus_text = 2131624158;
    public static final int show_password = 2131624123;
    public static final int sign_in = 2131624244;
    public static final int sign_out = 2131624245;
    public static final int sms = 2131624066;
    public static final int splash_view = 2131624162;
    public static final int state_text = 2131624234;
    public static final int status = 2131624163;
    public static final int subheader_title = 2131623943;
    public static final int subheader_title2 = 2131623945;
    public static final int submit = 2131623952;
    public static final int tab_icon = 2131624015;
    public static final int tab_title = 2131624016;
    public static final int tableRow1 = 2131624059;
    public static final int terms_accept = 2131624031;
    public static final int terms_decline = 2131624032;
    public static final int textId = 2131623998;
    public static final int toolkit_version_layout = 2131624182;
    public static final int tzone_value = 2131624204;
    public static final int uninstall_button = 2131624008;
    public static final int update_app_button = 2131624232;
    public static final int update_app_desc = 2131624231;
    public static final int update_app_icon = 2131624229;
    public static final int update_app_text = 2131624230;
    /**
     * This is entry 292. update_app_icon, update_app_text, update_app_desc, update_app_button and
     * app_update_progress follow at 293 to 297, mirroring the update_virus_list_* and
     * virus_update_progress run at 287 to 291.
     */
    public static final int update_application_layout = 2131624228;
    public static final int update_profile_layout = 2131624222;
    public static final int update_virus_list_button = 2131624226;
    public static final int update_virus_list_desc = 2131624225;
    public static final int update_virus_list_icon = 2131624223;
    public static final int update_virus_list_text = 2131624224;
    public static final int upgrade_button = 2131623946;
    public static final int url_info_layout = 2131624117;
    public static final int url_upsell_layout = 2131624115;
    public static final int urlview = 2131624055;
    public static final int user_email = 2131624120;
    public static final int user_password = 2131624121;
    public static final int user_prompt = 2131624119;
    public static final int username = 2131623950;
    public static final int username_session = 2131624039;
    public static final int username_view = 2131624038;
    public static final int uses_certificate = 2131623974;
    public static final int validate_progress = 2131624235;
    public static final int view_detail_button = 2131624084;
    public static final int view_logs = 2131624219;
    public static final int viewcertbutton = 2131623967;
    public static final int virus_update_progress = 2131624227;
    public static final int virusfilename = 2131624035;
    public static final int voice = 2131624068;
    public static final int vpn_item_header = 2131624238;
    public static final int vpn_item_icon = 2131624237;
    public static final int vpn_item_msg = 2131624239;
    /**
     * webview is entry 121 (0x79) and webview_terms is entry 93 (0x5D). findViewById matches only
     * the exact int, so the two never stand in for each other.
     */
    public static final int webview = 2131624057;
    public static final int webview_terms = 2131624029;
    /**
     * This is entry 279. With restrictions (277), camera_not_restricted_id (278) and
     * BT_not_restricted_id (280) it forms a run of four consecutive values that name order spreads
     * across the class.
     */
    public static final int wifi_not_restricted_id = 2131624215;
}
