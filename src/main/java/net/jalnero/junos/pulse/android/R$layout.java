/*
 * Maps each layout file to the int id that Activity.setContentView and LayoutInflater.inflate take
 * to build a view tree from it. The 71 fields are in alphabetical order, with values rising one at
 * a time from 2130903040 (0x7F030000) to 2130903110 (0x7F030046). The nth field therefore holds
 * entry n − 1.
 */
package net.jalnero.junos.pulse.android;

public final class R$layout {
    /**
     * This is entry 0. Views in an inflated layout carry the R$id values declared in its XML, so
     * findViewById can find them only after setContentView or inflate has run; before that it
     * returns null.
     */
    public static final int about = 2130903040;
    public static final int anti_theft = 2130903041;
    public static final int anti_theft_item = 2130903042;
    public static final int anti_theft_item_noline = 2130903043;
    public static final int anti_virus_screen = 2130903044;
    public static final int autentication_dialog = 2130903045;
    public static final int backup_and_restore_layout = 2130903046;
    public static final int backup_progress = 2130903047;
    public static final int cert_alert = 2130903048;
    public static final int create_profile = 2130903049;
    public static final int custom_dropdown_resource = 2130903050;
    public static final int custom_notification_layout = 2130903051;
    public static final int custom_section = 2130903052;
    public static final int custom_title = 2130903053;
    public static final int custom_view = 2130903054;
    public static final int detection_accept_warning_popup = 2130903055;
    public static final int detection_details = 2130903056;
    public static final int detection_rule = 2130903057;
    public static final int detection_tab_indicator = 2130903058;
    public static final int detections = 2130903059;
    public static final int directory_list_element = 2130903060;
    public static final int dont_ask_again_checkbox = 2130903061;
    public static final int eas_popup_dialog = 2130903062;
    public static final int eula_layout = 2130903063;
    public static final int feature_upsell = 2130903064;
    public static final int feature_upsell_item = 2130903065;
    public static final int feature_upsell_item_noline = 2130903066;
    public static final int filenamecheckbox = 2130903067;
    public static final int footer = 2130903068;
    public static final int generic_popup = 2130903069;
    public static final int help = 2130903070;
    public static final int home_layout = 2130903071;
    public static final int home_tab_indicator = 2130903072;
    public static final int horizontal_line = 2130903073;
    public static final int intranet = 2130903074;
    public static final int item = 2130903075;
    public static final int list_layout = 2130903076;
    public static final int lockscreen = 2130903077;
    public static final int logs = 2130903078;
    /**
     * 2130903079 − 2130903040 = 39, so main is entry 39, 0x7F030027.
     */
    public static final int main = 2130903079;
    public static final int malware_popup_dialog = 2130903080;
    public static final int minimal_layout = 2130903081;
    public static final int monitor_and_control = 2130903082;
    public static final int notification_item = 2130903083;
    public static final int notification_item_noline = 2130903084;
    public static final int pick_file_screen_header = 2130903085;
    public static final int profile_screen = 2130903086;
    public static final int profiles_row = 2130903087;
    public static final int progress_cell = 2130903088;
    /**
     * This is entry 49 (0x31). A layout id handed to RemoteViews is inflated in another process,
     * where only the view classes that RemoteViews supports may appear.
     */
    public static final int pulse_notification = 2130903089;
    public static final int results_item_buttons = 2130903090;
    public static final int results_item_view = 2130903091;
    public static final int scan_dialog = 2130903092;
    public static final int scan_dialog_warning_popup = 2130903093;
    public static final int scan_progress = 2130903094;
    public static final int security_item = 2130903095;
    public static final int security_layout = 2130903096;
    public static final int security_register_screen = 2130903097;
    public static final int security_register_web_screen = 2130903098;
    public static final int security_settings = 2130903099;
    public static final int settings_layout = 2130903100;
    public static final int splash_screen = 2130903101;
    public static final int status_layout = 2130903102;
    public static final int support_info = 2130903103;
    public static final int tab_intranet_layout = 2130903104;
    public static final int update_layout = 2130903105;
    public static final int validation_status = 2130903106;
    public static final int vpn_item = 2130903107;
    public static final int vpn_layout = 2130903108;
    public static final int web_screen = 2130903109;
    /**
     * This is the last entry, 70 (0x46): 2130903040 + 70 = 2130903110, confirming the run has no
     * gaps.
     */
    public static final int whitelist = 2130903110;
}
