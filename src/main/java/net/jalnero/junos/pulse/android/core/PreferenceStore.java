/*
 * Keeps the app's persistent settings in one private SharedPreferences file named "SM_Pref",
 * reached through static getters and setters, plus a few in-memory flags and defaults read from
 * app resources. Most accessors first call init with the application instance when the class is
 * not yet initialized. So the first call from anywhere opens the store, loads the resource-backed
 * defaults and may reset the store on one device model. Setters share one static Editor, put one
 * or a few values and return the result of a synchronous commit(), while getters read through
 * prefs with a per-key fallback. Some setters store a keyed hash made with a lazily created HMAC
 * key, and the password-policy setters raise the in-memory policyChanged flag only when a value
 * really changes.
 */
package net.jalnero.junos.pulse.android.core;

import android.bluetooth.BluetoothAdapter;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.mdm.restrictions.DeviceRestrictions;
import net.jalnero.junos.pulse.android.receiver.EDMAppAdmin;

/**
 * Static-only holder: the private constructor prevents instances, and all state lives in static
 * fields shared by every caller in the process.
 */
public final class PreferenceStore {

    /**
     * Key for the wipe anti-theft flag; isAtWipeActive falls back to false when it is unset.
     */
    private static final String KEY_AT_WIPE_ACTIVE = "atWipeActive";

    /**
     * Key for wipe visibility; its fallback is defaultAtWipeVisible, loaded in init.
     */
    private static final String KEY_AT_WIPE_VISIBLE = "atWipeVisible";

    /**
     * In-memory only. It starts false at class load, init sets it true, and the password-policy
     * setters set it true when a stored value changes. Callers lower it through setPolicyChanged.
     * It is not persisted, so each new process starts with it raised as soon as init runs.
     */
    private static boolean         policyChanged             = false;

    /**
     * Loaded once in init from a boolean resource, like the other defaultFlag fields. Their
     * getters do not call init, so they report false until some other accessor has triggered init.
     */
    private static boolean         defaultFlagD;

    private static boolean         defaultFlagE;

    private static boolean         defaultFlagF;

    private static boolean         defaultFlagG;

    /**
     * The anti-theft and custom-button visibility defaults come from resources in init. They are
     * used as fallbacks only when the matching visible key has never been stored.
     */
    private static boolean         defaultAtLockVisible;

    private static boolean         defaultAtWipeVisible;

    private static boolean         defaultAtScreamVisible;

    private static boolean         defaultAtLocateVisible;

    private static boolean         defaultCustomButtonVisible;

    private static boolean         defaultFlagB;

    private static boolean         defaultFlagC;

    private static boolean         defaultInAppUpdating;

    /**
     * Unlike the other visibility defaults, init never reads this one from resources, so
     * isAtUrlVisible falls back to false.
     */
    private static boolean         defaultAtUrlVisible = false;

    private static boolean         defaultFlagN;

    /**
     * init writes this resource value into the store on every initialization, replacing any
     * phone-number-validation flag stored earlier.
     */
    private static boolean         defaultPhoneNumberValidation;

    /**
     * Set in init only when DeviceReport.isSdkVersionAtLeast8() returns true. Otherwise it stays
     * null, and both getAdminComponent and isDeviceAdminEnabled work with that null.
     */
    private static ComponentName   adminComponent;

    private static final String    KEY_FIRST_USE             = "firstUse";

    private static final String    KEY_EXPIRATION_DATE       = "expirationDate";

    private static final String    KEY_LICENSE_KEY           = "licenseKey";

    private static final String    KEY_APPLICATION_ENABLED   = "applicationEnabled";

    private static final String    KEY_AUTO_REGISTRATION_STATE   = "autoRegistrationState";

    private static final String    KEY_AUTO_REGISTRATION_RETRY   = "autoRegistrationRetry";

    private static final String    KEY_AUTO_REGISTRATION_MESSAGE = "autoRegistrationMessage";

    private static final String    KEY_AUTO_REGISTRATION_REPORT_URL = "autoRegistrationReportUrl";

    private static final String    KEY_AUTO_REGISTRATION_URL      = "autoRegistrationUrl";

    private static final String    KEY_WEB_REGISTRATION_URL       = "webRegistrationUrl";

    private static final String    KEY_STORED_DID             = "storedDID";

    private static final String    KEY_AUTO_REGISTRATION_ERROR_CODE = "autoRegistrationErrorCode";
    private static final String    KEY_CERTIFICATE            = "certificate";
    private static final String    KEY_RESTRICTIONS           = "restrictions";

    private static final String    TAG                        = "SecurityShield";

    private static final String    KEY_VIRUSGUARD_VISIBLE         = "virusguardVisible";

    private static final String    KEY_LAST_REPORT_URL            = "lastReportURL";
    private static final String    KEY_LAST_SCAN_DATE             = "lastScanDate";
    private static final String    KEY_LAST_SD_SCAN_DATE             = "lastSdScanDate";
    private static final String    KEY_LAST_MALWARE_DATE             = "lastMalwareDate";
    private static final String    KEY_LAST_IAM_SHOWN_DATE           = "lastIamShownDate";
    private static final String    KEY_LAST_UPDATE_DATE           = "lastUpdateDate";
    private static final String    KEY_SCAN_PERIOD     = "scanPeriod";
    private static final String    KEY_MALWARE_PERIOD  = "malwarePeriod";
    private static final String    KEY_UPDATE_PERIOD   = "updatePeriod";
    private static final String    KEY_VG_DB_VERSION   = "vgDBVersion";
    private static final String    KEY_MALWARE_DB_VERSION  = "malwareDBVersion";
    private static final String    KEY_PROHIBITED_DB_VERSION  = "prohibitedDBVersion";
    private static final String    KEY_SCAN_CARD   = "scanCard";
    private static final String    KEY_SCAN_FILE   = "scanFile";
    private static final String    KEY_SCAN_ARCHIVE  = "scanArchive";
    private static final String    KEY_SCAN_MEDIA  = "scanMedia";
    private static final String    KEY_SCAN_ON_WIFI  = "scanOnWifi";
    private static final String    KEY_CLOSE_OS_PROCS  = "closeOsProcs";
    private static final String    KEY_VG_LOCK   = "vgLock";
    private static final String    KEY_DB_VIRUS_LIST   = "dbVirusList";
    private static final String    KEY_SCAN_DEFAULT    = "scanDefault";
    private static final String    KEY_SCAN_WARNING     = "scanWarning";
    private static final String    KEY_ALLOW_APP       = "allowApp";
    private static final String    KEY_PERIODIC_SCAN_STARTED  = "periodicScanStarted";
    private static final String    KEY_PERIODIC_SCAN_TIMER    = "periodicScanTimer";
    private static final String    KEY_BACKUP_ACTIVE   = "backupActive";
    private static final String    KEY_BACKUP_VISIBLE  = "backupVisible";
    private static final String    KEY_LAST_BACKUP_DATE  = "lastBackupDate";
    private static final String    KEY_STORED_IMSI       = "storedIMSI";
    private static final String    KEY_STORED_REGISTRATION_ID = "storedRegistrationId";

    private static final String    KEY_STORED_MSISD      = "storedMSISD";
    private static final String    KEY_STORED_USER       = "storedUser";
    private static final String    KEY_STORED_PASSWORD       = "storedPassword";
    private static final String    KEY_AUTO_UPDATE_PERIOD    = "autoUpdatePeriod";
    private static final String    KEY_IP_ADDRESS         = "ipAddress";
    private static final String    KEY_ROAMING_DATA       = "roamingData";
    private static final String    KEY_RESTORE_TOKEN      = "restoreToken";
	private static final String    KEY_EULA_ACCEPTED      = "eulaAccepted";
    private static final String    KEY_C2DM_SENDER        = "c2dmSender";
    private static final String    KEY_CD2M_REG           = "cd2mReg";
    private static final String    KEY_GCM_SENDER         = "gcmSender";
    /**
     * Holds the same string as KEY_CD2M_REG, so getCd2mReg, setCd2mReg and the two private
     * internal variants all read and write one shared entry.
     */
    private static final String    KEY_CD2M_REG_ALT       = "cd2mReg";
    private static final String    KEY_UI_MODE            = "uiMode";
    private static final String    KEY_AUTO_MALWARE       = "autoMalware";

    private static final String KEY_IN_APP_UPDATING       = "inAppUpdating";

    private static final String KEY_ALLOW_CAMERA          = "allowCamera";
    private static final String KEY_ALLOW_WIFI            = "allowWifi";
    private static final String KEY_ALLOW_BLUETOOTH       = "allowBluetooth";

    private static final String KEY_AV_SIG_CAPACITY       = "avSigCapacity";
    private static final String KEY_OS_VERSION            = "osVersion";
    private static final String KEY_DEVICE_NAME           = "deviceName";
    private static final String KEY_MALWARE_ENGINE_VERSION= "malwareEngineVersion";
    private static final String KEY_AV_ENGINE_VERSION     = "avEngineVersion";
    private static final String KEY_VIRUSGUARD_ENABLED    = "virusguardEnabled";

    /**
     * Fallback for getVgDbVersion until setVgDbVersion stores a version.
     */
    private static String DEFAULT_VG_DB_VERSION   = "1.5.000";

    private static final String KEY_AT_LOCK_VISIBLE 	= "atLockVisible";
    private static final String KEY_AT_LOCK_ACTIVE 		= "atLockActive";

    private static final String KEY_AT_SCREAM_ACTIVE = "atScreamActive";
    private static final String KEY_AT_SCREAM_VISIBLE = "atScreamVisible";

    private static final String KEY_AT_LOCATE_ACTIVE = "atLocateActive";
    private static final String KEY_AT_LOCATE_VISIBLE = "atLocateVisible";

    private static final String KEY_AT_URL_ACTIVE = "atURLActive";
    private static final String KEY_AT_URL_VISIBLE = "atURLVisible";
    private static final String KEY_AUTO_LOCK_MS = "autoLockMs";

    private static final String KEY_DEVICE_UUID = "deviceUUID";

    private static final String KEY_APP_ICON_SETTING = "appIconSetting";

    private static final String KEY_REQUIRE_ENCRYPTION = "requireEncryption";

    private static final String KEY_REQUIRE_PASSCODE = "requirePasscode";

    private static final String KEY_PP_SIMPLE_VALUE = "ppSimpleValue";

    private static final String KEY_PP_ALPHA_NUMERIC = "ppAlphaNumeric";

    private static final String KEY_PP_AUTO_LOCK = "ppAutoLock";
    private static final String KEY_PP_CODE_LENGTH = "ppCodeLength";
    private static final String KEY_PP_COMPLEX_CHARS = "ppComplexChars";
    private static final String KEY_PP_CODE_AGE = "ppCodeAge";
    private static final String KEY_PP_CODE_HISTORY = "ppCodeHistory";
    private static final String KEY_PP_GRACE_PERIOD = "ppGracePeriod";
    private static final String KEY_PP_FAILED_TRY = "ppFailedTry";

    private static final String KEY_PP_ENFORCEMENT_STATUS = "ppEnforcementStatus";
    private static final String KEY_STORAGE_ENCRYPTION_STATUS = "storageEncryptionStatus";

    private static final String KEY_CONTACTS_COUNT="contactsCount";
    private static final String KEY_EVENTS_COUNT="eventsCount";

    private static final String KEY_BACKUP_WARNING="backupWarning";
    private static final String KEY_IAM_CLEAR_WARNING="iamClearWarning";
    private static final String KEY_CURRENT_CONTACTS_COUNT="currentContactsCount";
    private static final String KEY_CURRENT_EVENTS_COUNT="currentEventsCount";

    private static final String KEY_URL_ENABLED    = "urlEnabled";
    private static final String KEY_MONITOR_ENABLED="monitorEnabled";
    private static final String KEY_MONITOR_VISIBLE="monitorVisible";

    private static final String KEY_DISABLE_VOICE = "disablevoice";
    private static final String KEY_LOG_IMAGES = "logImages";
    private static final String KEY_LOG_EVENT_LIMIT = "logeventlimit";
    /**
     * Boxed default that getLogEventLimit unboxes; an unset limit reads as 1.
     */
    private static final Integer DEFAULT_LOG_EVENT_LIMIT = 1;

    private static final String KEY_CURRENT_EVENTS="currentEvents";
    private static final String KEY_LOG_SIZE_LIMIT="logsizelimit";

    /**
     * Fallback for getLogSizeLimit until setLogSizeLimit stores a value.
     */
    private static final Integer DEFAULT_LOG_SIZE_LIMIT=1024;
    private static final String KEY_CURRENT_LOG_SIZE="currentLogSize";
    private static final String KEY_LOG_SMS = "logSMS";

    private static final String KEY_LOG_VOICE = "logVoice";
    private static final String KEY_GPS_PERIOD= "gpsPeriod";
    private static final String KEY_GPS_THEFT = "gpsTheft";
    private static final String KEY_LAST_GPS_DATE = "lastGPSDate";

    private static final String KEY_DEVICE_LOCK = "deviceLock";
    private static final String KEY_DEVICE_WIPE = "deviceWipe";
    private static final String KEY_UPDATE_SIM = "updateSim";
    private static final String KEY_UNLOCK_KEY = "unlockKey";

    private static final String KEY_LOCK_KEY = "lockKey";
    private static final String KEY_OLD_LOCK_KEY = "oldLockKey";

    /**
     * Returned by getStoredImsi when nothing is stored. setStoredImsi refuses empty input, so it
     * only ever writes a non-empty string to that key.
     */
    private static String DEFAULT_IMSI= "000000000000000";

    private static final String KEY_SCAN_ON_INSTALL = "scanOnInstall";
    private static final String KEY_PROFILE_UPDATE_SCHEDULE = "profileUpdateSchedule";
    private static final String KEY_PROFILE_UPDATE_FAILED = "profileUpdateFailed";

    private static final String KEY_SCAN_TIMER_STARTED = "scanTimerStarted";
    private static final String KEY_SCAN_POPUP_COUNTER = "scanPopupCounter";
    private static final String KEY_CHECK_BOX_DEFAULT = "checkBoxDefault";

    private static final String KEY_SIM_CHANGE    = "simChange";
    private static final String KEY_STORED_ORIG_PASSWORD = "storedOrigPassword";
    private static final String KEY_STORED_CODE   = "storedCode";
    private static final String KEY_VALIDATE_TOKEN = "validateToken";
    private static final String KEY_REG_SAML = "regSAML";
    private static final String KEY_ENABLE_PHONE_VALIDATION = "enablePhoneValidation";
    private static final String KEY_VALIDATE_FAILED   = "validateFailed";
    private static final String KEY_PHONE_VALIDATED   = "phoneValidated";
    private static final String KEY_REG_TYPE	  = "regType";
	private static final String KEY_ERROR_CODE	  = "errorCode";
	private static final String KEY_DEVICE_STATUS	  = "deviceStatus";

	private static final String KEY_REG_ID	  = "regID";
    private static final String KEY_MDM_PROFILE_VERSION = "mdmProfileVersion";
    private static final String KEY_MDM_PROFILE_UUID = "mdmProfileUuid";
    private static final String KEY_MDM_PROFILE_NAME = "mdmProfileName";
    private static final String KEY_PROFILE_UPDATE_ATTEMPTED_TIME = "profileUpdateAttemptedTime";

    private static int TRI_STATE_ZERO      = 0;
    private static int TRI_STATE_ONE       = 1;
    private static int TRI_STATE_TWO       = 2;
    private static int SIX_STATE_ZERO      = 0;
    private static int SIX_STATE_ONE       = 1;
    private static int SIX_STATE_TWO       = 2;
    private static final String KEY_POLICY_STATUS_POSTED = "policyStatusPosted";
    private static final String KEY_DEVICE_LOCK_TIMESTAMP = "deviceLockTimestamp";
    private static final String KEY_CUSTOM_BUTTON_ACTIVE = "customButtonActive";
    private static final String KEY_CUSTOM_BUTTON_VISIBLE = "customButtonVisible";
    private static final String KEY_APPLICATION_VERSION = "applicationVersion";
    private static final String KEY_APP_UPDATE_DATE = "appUpdateDate";
    private static final String KEY_APP_UPDATE_URL = "appUpdateURL";
    private static final String KEY_APP_UPDATE_VERSION = "appUpdateVersion";
    private static final String KEY_SERVER_HAS_CLIENT_KEY = "serverHasClientKey";

    private static final String KEY_DEVICE_INFO = "deviceInfo";

    private static final String KEY_APP_EXPIRE_NOTIF_DISMISSED = "appExpireNotifDismissed";
    // Upsell, subscription and support settings; only the management server's answer sets them.
    private static final String KEY_UPSELL_AVAILABLE = "upsellAvailable";
    private static final String KEY_STATIC_UPSELL = "staticUpsell";
    private static final String KEY_SUBSCRIBED = "subscribed";
    private static final String KEY_UPSELL_WEB_PAGE_AVAILABLE = "upsellWebPageAvailable";
    private static final String KEY_UPSELL_WEB_PAGE_ENABLED = "upsellWebPageEnabled";
    private static final String KEY_ANTI_THEFT_HIDDEN = "antiTheftHidden";
    private static final String KEY_UPDATE_MODE = "updateMode";
    private static final String KEY_INFOMAP_KEY = "infomapKey";
    private static final String KEY_SAVE_METHOD = "saveMethod";
    private static final String KEY_APP_NOT_REGISTERED_NOTIF_DISMISSED = "appNotRegisteredNotifDismissed";

    private static int SIX_LEVEL_ZERO      = 0;
    private static int SIX_LEVEL_ONE      = 1;
    private static int SIX_LEVEL_TWO      = 2;
    private static int SIX_LEVEL_THREE      = 3;
    private static int SIX_LEVEL_FOUR      = 4;
    private static int SIX_LEVEL_FIVE      = 5;
    private static final String KEY_PHONE_NUMBER_VALIDATION_ACTIVE = "phoneNumberValidationActive";

    /**
     * In-memory only. It is set and read through setScanOverride and getScanOverride and goes back
     * to 0 when the process restarts.
     */
    private static int scanOverride = 0;

    private static final String KEY_TIME = "time";
    private static final String KEY_KEY = "key";
    private static final String KEY_HMAC_KEY = "HMACKey";

    private static final String KEY_SIM_LOCK = "simLock";

    private static final String KEY_DM_LOCK = "dmLock";

    private static final String KEY_SD_CARD_ON_INSERT = "sdCardOnInsert";


    /**
     * init writes this name to KEY_DB_VIRUS_LIST on every start, and resetVirusList writes it
     * again. getVirusListName also uses it as its fallback.
     */
    private static String DEFAULT_DB_LIST = "dbhelper.txt";

    private static int SIX_STATE_THREE      = 3;
    private static int SIX_STATE_FOUR      = 4;
    private static int SIX_STATE_FIVE      = 5;

    /**
     * Name of a marker file in app-private file storage, whose content is the name itself. On one
     * device model, init treats the file's absence as the signal to empty the store.
     */
    private static String INSTALL_CHECK_FILE = "installCheck";

    private static int FOUR_STATE_ZERO  = 0;
    private static int FOUR_STATE_ONE  = 1;
    private static int FOUR_STATE_TWO  = 2;
    private static int FOUR_STATE_THREE  = 3;

	/**
	 * Written by storeDeviceProperties and also used as the fallback in getAvSigCapacity, so
	 * before and after a snapshot the reported capacity is the same string.
	 */
	private static String DEFAULT_SIGNATURE_CAPACITY= "5000";
    private static int FIVE_STATE_ZERO      = 0;
    private static int FIVE_STATE_ONE      = 1;
    private static int FIVE_STATE_TWO      = 2;
    private static int FIVE_STATE_THREE      = 3;
    private static int FIVE_STATE_FOUR      = 4;
    private static int TRI_LEVEL_ZERO      = 0;
    private static int TRI_LEVEL_ONE      = 1;
    private static int TRI_LEVEL_TWO      = 2;


    /**
     * These three start false and are replaced from resources in init. They are the fallbacks for
     * isMonitorVisible, isVirusguardVisible and isBackupVisible.
     */
    private static boolean defaultMonitorVisible = false;
    private static boolean defaultVirusguardVisible = false;
    private static boolean defaultBackupVisible = false;


    /**
     * Guard for lazy set-up. init sets it true partway through, before any step that calls back
     * into accessors which would otherwise re-enter init. Nothing in this class sets it back to
     * false.
     */
    private static boolean	initialized   		  = false;
    /**
     * Null until init runs. This is why every accessor that touches prefs or editor first calls
     * init when initialized is false; otherwise the read would throw NullPointerException.
     */
    private static SharedPreferences prefs        = null;

    /**
     * One Editor reused by every setter. Values put through it stay pending until the next
     * commit(), whichever method calls it. commit() writes synchronously and returns whether the
     * write succeeded.
     */
    private static SharedPreferences.Editor		editor        = null;

    /**
     * Read from string resources in init. It is the fallback whenever no auto-registration URL is
     * stored, including after clearAutoRegistrationUrl removes the stored one.
     */
    private static String 	defaultAutoRegistrationUrl = null;

    /**
     * Fallback for getIpAddress, loaded from resources in init. It is also what getIpAddress
     * returns after setIpAddress(null) removes the stored address.
     */
    private static String   defaultIpAddress = null;

    /**
     * Computed once in init from the defaultScanMode resource: 2 for "minimal", 1 for "security",
     * otherwise 0. The resource counts only when the application is not enabled at that moment.
     * getUiMode returns this value while the application stays disabled.
     */
    private static int 		defaultUiMode = 0;

    /**
     * Parsed in init from the scanWarningPopup string resource. It stays 0 when the resource is
     * empty or not an integer.
     */
    private static int      scanWarningLimit=0;

    /**
     * Kept when the defaultPeriodicScan resource is not an integer or not one of the allowed
     * periods; otherwise init replaces it. It is also the fallback in getScanPeriod.
     */
    private static int 		defaultScanPeriod = 168;

    private PreferenceStore() { }

    /**
     * Returns the in-memory copy without calling init, so the result is false until init has
     * loaded the featureFlagD resource.
     */
    public static boolean getDefaultFlagD() {
        return defaultFlagD;
    }

    /**
     * Same as getDefaultFlagD: there is no init call, and the result is false before init has read
     * the resource.
     */
    public static boolean getDefaultFlagE() {
        return defaultFlagE;
    }

    public static boolean getDefaultFlagF() {
        return defaultFlagF;
    }

    public static boolean getDefaultFlagG() {
        return defaultFlagG;
    }

    /**
     * Returns the flag b
     *
     * @return the defaultFlagB
     */
    public static boolean getDefaultFlagB() {
        return defaultFlagB;
    }

    /**
     * Returns the flag c
     *
     * @return the defaultFlagC
     */
    public static boolean getDefaultFlagC() {
        return defaultFlagC;
    }

    /**
     * Set-up that runs its body only once, guarded by initialized. It opens the private "SM_Pref"
     * store and, on one device model, may empty it. It then loads every resource-backed default
     * into static fields and writes two values into the store. The context supplies preferences,
     * file storage and resources; later lazy callers pass the application instance.
     */
    public static void init(Context context) {
        if (!initialized) {
            // MODE_PRIVATE limits the preferences file to this app. editor is created once here
            // and reused by every setter afterwards.
            prefs = context.getSharedPreferences("SM_Pref", Context.MODE_PRIVATE);
            editor = prefs.edit();

            String model = android.os.Build.MODEL;

            // Both substrings must appear in Build.MODEL. On any other model the marker file is
            // neither checked nor written, and the store is never cleared here.
            if ( model.contains("I997") && model.contains("SAMSUNG") ){
                //check if installCheck file exists
                File inst = context.getFileStreamPath(INSTALL_CHECK_FILE);
                // When the marker is missing, every stored preference is cleared before the marker
                // is written, so later inits on the same install skip the reset. If writing the
                // marker fails, the error is only logged, and the next process start clears the
                // store again.
                if (!inst.exists()) {
                    editor.clear();//reset the values
                    editor.commit();

                    FileOutputStream inStream;
                    try {
                        // openFileOutput creates or truncates the file. Its bytes are the file
                        // name itself; later runs check only whether the file exists.
                        inStream = context.openFileOutput(INSTALL_CHECK_FILE, Context.MODE_PRIVATE);
                        inStream.write(INSTALL_CHECK_FILE.getBytes());
                        inStream.close();
                    } catch (FileNotFoundException ex) {
                        FileLogger.error("Install Check exception:", ex);
                    } catch (IOException ex) {
                        FileLogger.error("Install Check exception:", ex);
                    }
                }

            }

            // Must come before the isApplicationEnabled and setPhoneNumberValidationActive calls
            // below. Both check initialized and would call init again if it were still false, and
            // that call would recurse without end.
            initialized = true;

            // Runs on every initialization, so each process start resets the virus list name to
            // DEFAULT_DB_LIST and overwrites any other stored name.
            editor.putString(KEY_DB_VIRUS_LIST,  DEFAULT_DB_LIST);
            editor.commit();
            
            // Both URL and address defaults are captured once. Later resource changes do not reach
            // them until the process restarts.
            defaultAutoRegistrationUrl = context.getString(R.string.defaultAutoReg);
            defaultIpAddress = context.getString(R.string.defaultIpAddress);
            String scanMode = context.getString(R.string.defaultScanMode);
            // Both branches require the app not to be enabled at init time. For example, scanMode
            // "Minimal" with the app disabled gives 2 because equalsIgnoreCase ignores case. An
            // enabled app keeps 0, whatever the resource says.
            if ( !isApplicationEnabled() && (scanMode != null) && (scanMode.length() >0) &&  (scanMode.equalsIgnoreCase("minimal")) )
                defaultUiMode = 2;
            else if ( !isApplicationEnabled() && (scanMode != null) && (scanMode.length() >0) && (scanMode.equalsIgnoreCase("security")) )
                defaultUiMode = 1;

            String scanWarning = context.getString(R.string.scanWarningPopup);
            try {
                if( scanWarning != null && scanWarning.length() > 0 ) {
                    // Integer.valueOf("3") gives 3. A value like "three" throws
                    // NumberFormatException, which is caught below, and the limit stays 0.
                    scanWarningLimit = Integer.valueOf(scanWarning);
                }
            } catch ( NumberFormatException e ) {
                FileLogger.errorLog("The scanWarningPopup limit is not an integer: Value provided is:" + scanWarning);
            }

            String periodicScan = context.getString(R.string.defaultPeriodicScan);
            // Only one of these values is taken as the default scan period
            int [] scanPeriodValues = {0, 1, 4, 12, 24, 48, 168, 336, 672};
            // Starting value for the empty-resource case. An empty string skips parsing, 24 is
            // found in the list, and defaultScanPeriod becomes 24 rather than the field's initial
            // 168.
            int periodicScanInt=24;
            try {
                if( periodicScan != null && periodicScan.length() > 0 ) {
                    periodicScanInt = Integer.valueOf(periodicScan);
                }

                // The parsed value is taken only if it matches an entry. For example, "48" sets
                // 48, while "5" matches nothing and leaves defaultScanPeriod as it was (168 on
                // first init). "0" is in the list and is accepted.
                for (int x: scanPeriodValues) {
                    if (periodicScanInt==x){
                        defaultScanPeriod=periodicScanInt;
                        break;
                    }
                }

            } catch ( NumberFormatException e ) {
                // With a non-integer string the exception is thrown before the loop, so
                // defaultScanPeriod keeps its previous value.
                FileLogger.errorLog("The defaultPeriodicScan  is not an integer: Value provided is:" + periodicScan);
            }

            // These resource booleans supply fallbacks only. A value stored for the same feature
            // always wins in the matching getter.
            defaultVirusguardVisible = context.getResources().getBoolean(R.bool.defaultVisibleVirusguard);
            defaultMonitorVisible = context.getResources().getBoolean(R.bool.defaultVisibleMonitor);
            defaultBackupVisible = context.getResources().getBoolean(R.bool.defaultVisibleBackup);

            defaultInAppUpdating = context.getResources().getBoolean(R.bool.defaultInAppUpdating);

            defaultFlagB = context.getResources().getBoolean(R.bool.featureFlagB);
            defaultFlagC = context.getResources().getBoolean(R.bool.featureFlagC);
            defaultFlagD = context.getResources().getBoolean(R.bool.featureFlagD);
            defaultFlagE = context.getResources().getBoolean(R.bool.featureFlagE);
            defaultFlagF = context.getResources().getBoolean(R.bool.featureFlagF);
            defaultFlagG = context.getResources().getBoolean(R.bool.featureFlagG);

            defaultAtLockVisible = context.getResources().getBoolean(R.bool.defaultVisibleLock);
            defaultAtWipeVisible = context.getResources().getBoolean(R.bool.defaultVisibleWipe);
            defaultAtScreamVisible = context.getResources().getBoolean(R.bool.defaultVisibleScream);
            defaultAtLocateVisible = context.getResources().getBoolean(R.bool.defaultVisibleLocate);
            defaultCustomButtonVisible = context.getResources().getBoolean(R.bool.defaultVisibleCustomButton);

            defaultPhoneNumberValidation = context.getResources().getBoolean(R.bool.phoneNumberValidation);

            defaultFlagN = context.getResources().getBoolean(R.bool.featureFlagN);

            // Unlike the other defaults, this one is written to the store. The commit result is
            // ignored, and any earlier phone-number-validation setting is replaced on every
            // process start.
            setPhoneNumberValidationActive(defaultPhoneNumberValidation);

            // When this check is false, adminComponent keeps its initial null.
            if (DeviceReport.isSdkVersionAtLeast8()) {
                adminComponent = new ComponentName(context,
                        EDMAppAdmin.class);
            }

            // Raises the in-memory policy flag on every fresh start, so the first isPolicyChanged
            // after init reports true even though no policy value changed.
            policyChanged=true;
        }
    }


    /**
     * Returns null, not an empty string, when no registration id is stored.
     */
    public static String getRegId() {
        if (!initialized) {
            init(JunosApplication.getInstance());
        }
    	String regId = prefs.getString(KEY_REG_ID, null);
    	return regId;
    }

    /**
     * Passing null removes the entry, because putString with a null value acts like remove;
     * getRegId then returns null again.
     */
    public static boolean setRegId(String regId) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putString(KEY_REG_ID, regId);
        return editor.commit();
    }
    
    /**
     * Expects a six-character YYMMDD string and prefixes "20" to make a yyyyMMdd string, which is
     * parsed in the default time zone. Any failure is swallowed and reported as false, including
     * an unparseable string or a null argument (which becomes "20null"). true means the parsed
     * milliseconds were committed.
     */
    public static boolean setExpirationFromString(String expiryDate) {
        String fullDate = "20" + expiryDate; //YYYYMMDD
        // Parse the string and convert to expiry date
        boolean recorded = false;

        try {
            if (!initialized) {
                init(JunosApplication.getInstance());
            }

            // SimpleDateFormat is lenient by default, so an out-of-range month or day rolls into
            // the following month or year instead of failing.
            DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            Date date = formatter.parse(fullDate);
            // The stored value is the epoch milliseconds of midnight at the start of that day in
            // the device's default time zone. setExpirationDate writes the same key.
            long expTime = date.getTime();
            editor.putLong(KEY_EXPIRATION_DATE, expTime);
            if (editor.commit()) {
                recorded = true;
            }
        } catch (Exception e) {
        }

        return recorded;
    }
   
    /**
     * Trims surrounding whitespace before storing; for example, "  host " is stored as "host".
     */
    public static boolean setIpAddress(String address) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        // A null address skips trimming and is passed through. This removes the stored entry, so
        // getIpAddress falls back to defaultIpAddress.
        if ( address != null )
            address = address.trim();

        editor.putString(KEY_IP_ADDRESS, address);
        return editor.commit();
    }

    public static String getIpAddress() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getString(KEY_IP_ADDRESS, defaultIpAddress);
    }

    /**
     * Stored as a float, so the key must be read with getFloat, as getGpsPeriod does. Reading it
     * with getInt would throw ClassCastException.
     */
    public static boolean setGpsPeriod(float period) {
        
        if ( !initialized )
            init(JunosApplication.getInstance());
            
        editor.putFloat(KEY_GPS_PERIOD, period);
        
        return editor.commit();
    }

    public static boolean setVirusguardEnabled(boolean flag) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_VIRUSGUARD_ENABLED, flag);
        return editor.commit();
    }

    public static boolean isVirusguardEnabled() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        // Defaults to false: virusguard counts as disabled until setVirusguardEnabled(true) is
        // stored.
        return prefs.getBoolean(KEY_VIRUSGUARD_ENABLED, false);
    }

    public static boolean setVirusguardVisible(boolean visible) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_VIRUSGUARD_VISIBLE, visible);
        return editor.commit();
    }

    public static boolean isVirusguardVisible() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        // Falls back to defaultVirusguardVisible, which init reads from resources.
        return prefs.getBoolean(KEY_VIRUSGUARD_VISIBLE, defaultVirusguardVisible);
    }

    /**
     * Stores the acceptance first and returns that commit result; the notification work below does
     * not affect it. Accepting may post a not-registered notification, while declining hands off
     * to PulseNotifications.onEulaNotAccepted.
     */
    public static boolean setEulaAccepted(boolean accepted) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_EULA_ACCEPTED, accepted);
        boolean result = editor.commit();

        if (accepted)
        {
            // All three conditions must hold to post the notification: the app is not enabled, the
            // featureFlagLEGAL resource is true, and the user has not dismissed the not-registered
            // notification.
            if(!isApplicationEnabled()&&
                    JunosApplication.getInstance().getResources().getBoolean(R.bool.featureFlagLEGAL)){
                if(!isAppNotRegisteredNotifDismissed())
                    PulseNotifications.addNotification(JunosApplication.getInstance(), 12, 0);
            }
        }
        else
            PulseNotifications.onEulaNotAccepted(JunosApplication.getInstance());

        return result;
    }

    /**
     * Private reader of the acceptance flag. isEulaPending reads the same key directly instead of
     * going through it.
     */
    private static boolean isEulaAccepted() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getBoolean(KEY_EULA_ACCEPTED, false);
    }

    /**
     * Plain boolean store; isAllowApp reads it back with false as the default.
     */
    public static boolean setAllowApp(boolean allow) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_ALLOW_APP, allow);
        return editor.commit();
    }

    public static boolean setBackupActive(boolean backup) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_BACKUP_ACTIVE, backup);

        return editor.commit();
    }

    public static boolean setBackupVisible(boolean backup) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_BACKUP_VISIBLE, backup);

        return editor.commit();
    }
    
    /**
     * Private writer for the key that getC2dmSenderInternal reads; that getter returns "" when
     * nothing is stored.
     */
    private static boolean setC2dmSenderInternal(String sender) {
        if ( !initialized )
            init(JunosApplication.getInstance());
            
        editor.putString(KEY_C2DM_SENDER, sender);
        return editor.commit();
    }
    
    private static String getC2dmSenderInternal() {
        if (!initialized) {
            init(JunosApplication.getInstance());
        }
        
    	return prefs.getString(KEY_C2DM_SENDER, "");
    }
    
    /**
     * Returns "" rather than null when no sender is stored, so callers should test with isEmpty,
     * not a null check.
     */
    public static String getGcmSender() {
        if (!initialized) {
            init(JunosApplication.getInstance());
        }
        
        // retrieve value from preferences store
    	String senderId = prefs.getString(KEY_GCM_SENDER, "");
    	
        return senderId;
    }
    
    /**
     * Storing null removes the entry, and getGcmSender then reads "" again.
     */
    public static boolean setGcmSender(String gcmSender) {
        if (!initialized) {
            init(JunosApplication.getInstance());
        }
        
        // save preference value
        editor.putString(KEY_GCM_SENDER, gcmSender);
        
        return editor.commit();
    }
    
    private static boolean setCd2mRegInternal(String reg) {
        if ( !initialized )
            init(JunosApplication.getInstance());
            
        editor.putString(KEY_CD2M_REG, reg);
        return editor.commit();
    }
    
    /**
     * Private reader of the shared "cd2mReg" entry; it returns "" when the entry is unset.
     */
    private static String getCd2mRegInternal() {
        if (!initialized) {
            init(JunosApplication.getInstance());
        }
        
    	return prefs.getString(KEY_CD2M_REG, "");
    }
    
    /**
     * Reads the same entry as getCd2mRegInternal because both key constants hold "cd2mReg"; it
     * returns "" when the entry is unset.
     */
    public static String getCd2mReg() {
        if (!initialized) {
            init(JunosApplication.getInstance());
        }
        
        // retrieve value from preferences store
    	String regId = prefs.getString(KEY_CD2M_REG_ALT, "");
    	
        return regId;
    }
    
    /**
     * Writes the entry that setCd2mRegInternal also writes, so whichever runs last decides what
     * both getters return.
     */
    public static boolean setCd2mReg(String regId) {
        if (!initialized) {
            init(JunosApplication.getInstance());
        }
        
        // save preference value
        editor.putString(KEY_CD2M_REG_ALT, regId);
        
        return editor.commit();
    }

    /**
     * The stored mode takes effect through getUiMode only while the application is enabled. While
     * it is disabled, getUiMode ignores this value and returns the mode init derived.
     */
    public static boolean setUiMode( int mode ){
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putInt(KEY_UI_MODE, mode);
        return editor.commit();
    }

    /**
     * Shared reader for string keys that should read as "" rather than null when absent. The
     * lock-key and malware-engine-version getters use it.
     */
    private static String getStringPref( String pref ){
    	if(!initialized)
    		init(JunosApplication.getInstance());
    	
		return prefs.getString(pref, "");
	}

    public static boolean isAutoMalware(){
        if ( !initialized )
            init(JunosApplication.getInstance());

        // Defaults to true, so automatic malware handling is on until setAutoMalware(false) is
        // stored.
        return prefs.getBoolean(KEY_AUTO_MALWARE, true);
    }

    public static boolean setAutoMalware(boolean autoMalware){
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_AUTO_MALWARE, autoMalware);
        return editor.commit();
    }
    
    public static boolean isInAppUpdating() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        // Falls back to the defaultInAppUpdating resource value. Only the private setInAppUpdating
        // writes this key.
        return prefs.getBoolean(KEY_IN_APP_UPDATING, defaultInAppUpdating);
    }

    /**
     * Copies the three permissions into separate boolean keys and writes them in one commit, so
     * they are saved together. restrictions must not be null, or the first getter call throws
     * NullPointerException.
     */
    public static boolean setDeviceRestrictions(DeviceRestrictions restrictions) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_ALLOW_CAMERA, restrictions.getCameraAllowed());
        editor.putBoolean(KEY_ALLOW_WIFI, restrictions.getWifiAllowed());
        editor.putBoolean(KEY_ALLOW_BLUETOOTH, restrictions.getBluetoothAllowed());
        return editor.commit();
    }

    public static DeviceRestrictions getDeviceRestrictions() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        // Each permission defaults to true, so a store with nothing saved reports camera, Wi-Fi
        // and Bluetooth as allowed.
        return new DeviceRestrictions(prefs.getBoolean(KEY_ALLOW_CAMERA, true),
                prefs.getBoolean(KEY_ALLOW_WIFI, true), prefs.getBoolean(KEY_ALLOW_BLUETOOTH, true));
    }

    /**
     * Takes a snapshot of device properties in one commit. It saves the fixed signature capacity,
     * the OS release string, the Bluetooth adapter name and two fixed engine version strings. If
     * reading the adapter name throws, the exception is logged and the device-name put is skipped,
     * but the rest is still committed.
     */
    public static boolean storeDeviceProperties() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putString(KEY_AV_SIG_CAPACITY, DEFAULT_SIGNATURE_CAPACITY);
        editor.putString(KEY_OS_VERSION, android.os.Build.VERSION.RELEASE);

        try {
            String deviceName = "";
            // getDefaultAdapter returns null on devices without Bluetooth, and the name then stays
            // "". A null adapter name is also turned into "", so the stored name is never null.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                deviceName = adapter.getName();
                if (deviceName == null) {
                    deviceName =  "";
                }
            }
            editor.putString(KEY_DEVICE_NAME, deviceName);
        } catch (Exception ex) {
           FileLogger.errorLog(ex.toString());
        }

        editor.putString(KEY_AV_ENGINE_VERSION, "4.0.2012.03.27");
        editor.putString(KEY_MALWARE_ENGINE_VERSION, "1.0");
        return editor.commit();
    }

    /**
     * Refreshes only the device name. Any exception, including one from commit, leaves success
     * false, so false means either the read or the write failed.
     */
    public static boolean updateDeviceName() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        boolean success = false;

        try {
            String deviceName = "";
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                deviceName = adapter.getName();
                if (deviceName == null) {
                    deviceName =  "";
                }
            }
            editor.putString(KEY_DEVICE_NAME, deviceName);
            success = editor.commit();
        } catch (Exception ex) {
           FileLogger.errorLog(ex.toString());
        }

        return (success);
    }

    /**
     * Returns the release saved by storeDeviceProperties. Until that has run, it falls back to the
     * live Build.VERSION.RELEASE, so after an OS upgrade the stored value can lag the running
     * system until a new snapshot is taken.
     */
    public static String getOsVersion() {
        if (!initialized) {
            init(JunosApplication.getInstance());
        }
        return (prefs.getString(KEY_OS_VERSION, android.os.Build.VERSION.RELEASE));
    }

    /**
     * Reads the JVM "os.version" system property directly, without touching the store; it is not
     * the Android release that getOsVersion returns.
     */
    public static String getSystemOsVersion() {
        String osVersion = System.getProperty ("os.version");
        return osVersion;
    }


    /**
     * Returns "" until storeDeviceProperties or updateDeviceName has stored a name.
     */
    public static String getDeviceName() {
        if (!initialized) {
            init(JunosApplication.getInstance());
        }
        return (prefs.getString(KEY_DEVICE_NAME, ""));
    }

    /**
     * Fixed string, the same on every device, and independent of the store.
     */
    public static String getVendorName() {
        return ("Google Android");
    }

    /**
     * The model, brand and device getters read Build fields live on each call; none of them is
     * stored or needs init.
     */
    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    public static String getDevice() {
        return android.os.Build.DEVICE;
    }

    /**
     * Joins the language and country codes with no separator: "en" and "US" give "enUS". A locale
     * without a country yields just the language code.
     */
    public static String getLocale() {
        Locale loc = Locale.getDefault();
        String language = loc.getLanguage() + loc.getCountry();
        return (language);
    }

    /**
     * Formats the default time zone's raw offset as a sign, two-digit hours, a colon and two-digit
     * minutes. getRawOffset excludes daylight saving time, so the result does not change when DST
     * starts or ends.
     */
    public static String getTimezoneOffset() {
        boolean pos = true;
        // The minutes are the remainder of the offset in minutes, made positive. For a -3:30 zone
        // the offset is -210 minutes, -210 % 60 is -30, and Math.abs gives 30.
        int min_val = Math.abs((TimeZone.getDefault().getRawOffset() / (60 * 1000)) % 60);
        // Integer division truncates toward zero, so a -3:30 zone gives -3 hours here and a +5:30
        // zone gives 5.
        int hr_val = TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);
        String tz = "";
        // The sign comes from the full offset, so a zero offset gets "+". A -0:30 zone, whose hour
        // part is 0, still gets "-" and formats as "-00:30".
        if (TimeZone.getDefault().getRawOffset() >= 0)
            tz = "+";
        else
            tz = "-";

        if (hr_val < 0)
            hr_val = hr_val * -1;

        // Pads the hours to two digits, so 5 becomes "05"; offsets of ten hours or more are used
        // as they are.
        if (hr_val < 10) {
            tz += "0" + String.valueOf(hr_val);
            tz += ":";
        }
        else {
            tz += String.valueOf(hr_val);
            tz += ":";
        }

        // Pads the minutes to two digits. A +5:30 zone ends up as "+05:30" and a -3:30 zone as
        // "-03:30".
        if (min_val < 10) {
            if (pos)
                tz += "0" + String.valueOf(min_val);
            else
                tz += "0" + String.valueOf(min_val);
        }
        else {
            if (pos)
                tz += String.valueOf(min_val);
            else
                tz += String.valueOf(min_val);
        }
        return (tz);
    }

    /**
     * Private variant that builds the same layout of sign, two-digit hours, colon and two-digit
     * minutes; for a +5:30 zone it also returns "+05:30".
     */
    private static String formatTimezoneOffset() {
        int min_val = (TimeZone.getDefault().getRawOffset() / (60 * 1000)) % 60;
        int hr_val = TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);
        String tz;
        if (hr_val > 0)
            tz = "+";
        else
            tz = "-";

        if (hr_val < 0)
            hr_val = hr_val * -1;

        if (hr_val < 10)
            tz += "0" + String.valueOf(hr_val) + ":";
        else
            tz += String.valueOf(hr_val) + ":";

        if (min_val < 10)
            tz += "0" + String.valueOf(min_val);
        else
            tz += String.valueOf(min_val);

        return (tz);
    }

    /**
     * Falls back to the same constant that storeDeviceProperties writes, so the result is
     * identical whether or not a snapshot has been taken.
     */
    public static String getAvSigCapacity() {
        if (!initialized) {
            init(JunosApplication.getInstance());
        }
        return (prefs.getString(KEY_AV_SIG_CAPACITY, DEFAULT_SIGNATURE_CAPACITY));
    }

    /**
     * The fallback matches the fixed string that storeDeviceProperties writes. Only the private
     * setAvEngineVersion can store a different value.
     */
    public static String getAvEngineVersion() {
        if (!initialized) {
            init(JunosApplication.getInstance());
        }
        return (prefs.getString(KEY_AV_ENGINE_VERSION, "4.0.2012.03.27"));
    }

    /**
     * Private writer; the next storeDeviceProperties call overwrites whatever it stored with the
     * fixed string.
     */
    private static boolean setAvEngineVersion(String version) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putString(KEY_AV_ENGINE_VERSION, version);
        return editor.commit();
    }

    /**
     * Reads through getStringPref, so it returns "" when nothing is stored, even though
     * storeDeviceProperties stores "1.0" once it has run.
     */
    public static String getMalwareEngineVersionStored() {
        if (!initialized) {
            init(JunosApplication.getInstance());
        }

        String version = getStringPref(KEY_MALWARE_ENGINE_VERSION);

        return version;
    }

    private static boolean setMalwareEngineVersion(String version) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putString(KEY_MALWARE_ENGINE_VERSION, version);
        return editor.commit();
    }

    /**
     * Unlike the malware and prohibited database versions below, this one has a non-empty
     * fallback.
     */
    public static String getVgDbVersion() {
        if (!initialized) {
            init(JunosApplication.getInstance());
        }

        return prefs.getString(KEY_VG_DB_VERSION, DEFAULT_VG_DB_VERSION);
    }

    /**
     * Returns "" until setMalwareDbVersion stores a version.
     */
    public static String getMalwareDbVersion() {
        if (!initialized) {
            init(JunosApplication.getInstance());
        }

        return prefs.getString(KEY_MALWARE_DB_VERSION, "");
    }

    public static String getProhibitedDbVersion() {
        if (!initialized) {
            init(JunosApplication.getInstance());
        }

        return prefs.getString(KEY_PROHIBITED_DB_VERSION, "");
    }

    /**
     * Returns null when no license key is stored; setLicenseKey(null) brings it back to that
     * state.
     */
    public static String getLicenseKey() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        String key = prefs.getString(KEY_LICENSE_KEY, null);
        return key;
    }

    /**
     * Putting null removes the stored entry instead of storing a null. getAutoRegistrationUrl then
     * returns defaultAutoRegistrationUrl, so hasAutoRegistrationUrl can still be true when that
     * resource is non-empty.
     */
    public static boolean clearAutoRegistrationUrl() {
        if ( !initialized )
            init(JunosApplication.getInstance());
        
        editor.putString(KEY_AUTO_REGISTRATION_URL, null);
        return editor.commit();
    }
    
    /**
     * A stored URL wins; otherwise the resource default captured in init is returned, which may
     * itself be null or empty.
     */
    public static String getAutoRegistrationUrl() {
        if ( !initialized )
            init(JunosApplication.getInstance());
            
        String url =  prefs.getString(KEY_AUTO_REGISTRATION_URL, defaultAutoRegistrationUrl);

        return url;
    }

    /**
     * True only for a non-null, non-empty URL, whether it came from the store or from the resource
     * default.
     */
    public static boolean hasAutoRegistrationUrl() {
    	String url = getAutoRegistrationUrl();
    	return (url != null && url.length() > 0); 
    }

    /**
     * Has no resource fallback: the result is null until a report URL is stored.
     */
    public static String getAutoRegistrationReportUrl() {
        if ( !initialized )
            init(JunosApplication.getInstance());
            
        String url =  prefs.getString(KEY_AUTO_REGISTRATION_REPORT_URL, null);
        return url;
    }

    public static String getAutoRegistrationMessage() {
        if ( !initialized )
            init(JunosApplication.getInstance());
            
        return prefs.getString(KEY_AUTO_REGISTRATION_MESSAGE, null);
    }

    public static String getWebRegistrationUrl() {
        if ( !initialized )
            init(JunosApplication.getInstance());
            
        String key = prefs.getString(KEY_WEB_REGISTRATION_URL, null);
        return key;
    }

    /**
     * setRegistered is the only method here that writes this key, and it always writes true;
     * before that the result is false.
     */
    public static boolean isRegType(){
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getBoolean(KEY_REG_TYPE, false);
    }

    /**
     * Takes no argument, so it can only mark the device as registered, never unmark it.
     */
    public static boolean setRegistered(){
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_REG_TYPE, true);
        return editor.commit();
    }

    /**
     * -1 signals that no profile version is stored. Any stored version, including 0, is returned
     * as it is.
     */
    public static int getMdmProfileVersion() {
        if (!initialized) {
            init(JunosApplication.getInstance());
        }

        return prefs.getInt(KEY_MDM_PROFILE_VERSION, -1);
    }

    public static String getApplicationVersion() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getString(KEY_APPLICATION_VERSION, null);
    }

    public static String getMdmProfileUuid() {
        if (!initialized) {
            init(JunosApplication.getInstance());
        }

        return prefs.getString(KEY_MDM_PROFILE_UUID, "");
    }

    public static String getMdmProfileName() {
        if (!initialized) {
            init(JunosApplication.getInstance());
        }

        return prefs.getString(KEY_MDM_PROFILE_NAME, "");
    }

    public static String getDeviceInfo() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getString(KEY_DEVICE_INFO, "");
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so an update URL stored as "" counts as absent
     * here while getAppUpdateUrl still returns "".
     */
    public static boolean hasAppUpdateUrl() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return !TextUtils.isEmpty(prefs.getString(KEY_APP_UPDATE_URL, null));
    }

    public static String getAppUpdateUrl() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getString(KEY_APP_UPDATE_URL, null);
    }

    /**
     * Private reader; it returns null until setAppUpdateVersion stores a version.
     */
    private static String getAppUpdateVersion() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getString(KEY_APP_UPDATE_VERSION, null);
    }

    public static boolean setAppUpdateDate(long updateTime) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putLong(KEY_APP_UPDATE_DATE, updateTime);
        return editor.commit();
    }

    /**
     * Turns the stored epoch milliseconds into a Calendar in the default time zone and locale. A
     * missing, zero or negative value yields null, so callers must check for null before using the
     * result.
     */
    public static Calendar getAppUpdateDate() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        Calendar cal = null;
        Long appUpdateTime = prefs.getLong(KEY_APP_UPDATE_DATE, 0);
        if ( appUpdateTime > 0 ) {
            cal = Calendar.getInstance();
            cal.setTimeInMillis(appUpdateTime);
        }
        return cal;
    }

    /**
     * Formats with the caller's DateFormat, whose own time zone applies. It returns null when no
     * positive update time is stored.
     */
    private static String formatAppUpdateDate(DateFormat dateFormat) {
        if ( !initialized )
            init(JunosApplication.getInstance());
        String date = null;
        Long appUpdateTime = prefs.getLong(KEY_APP_UPDATE_DATE, 0);
        if ( appUpdateTime > 0 ) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(appUpdateTime);
            date = dateFormat.format(cal.getTime());
        }
        return date;
    }

    /**
     * Reads the in-memory flag without calling init, so it reports false until init has run or a
     * policy setter has changed a value.
     */
    public static boolean isPolicyChanged() {
        return policyChanged;
    }

    /**
     * Only writes memory; nothing is persisted, and the next policy setter that changes a stored
     * value raises the flag again.
     */
    public static void setPolicyChanged( boolean changed ){
        policyChanged = changed;
    }

    /**
     * false until setServerHasClientKey(true) runs. getKey writes false here each time it creates
     * a new client key.
     */
    public static boolean isServerHasClientKey() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getBoolean(KEY_SERVER_HAS_CLIENT_KEY, false);
    }

    public static String getAppIconSetting() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getString(KEY_APP_ICON_SETTING, null);
    }

    private static int getDefaultUiMode() {
        return defaultUiMode;
    }

    /**
     * Does not call init, so it returns 0 until init has parsed the scanWarningPopup resource.
     */
    public static int getScanWarningLimit() {
        return scanWarningLimit;
    }

    /**
     * Does not call init; the result is false until init has read the featureFlagN resource.
     */
    public static boolean getDefaultFlagN() {
        return defaultFlagN;
    }
    /**
     * Does not call init. It returns null before init, and also afterwards when the SDK check in
     * init was false.
     */
    public static ComponentName getAdminComponent() {
        return adminComponent;
    }

    /** Whether the user has made the app a device administrator. */
    public static boolean isDeviceAdminEnabled() {
        if (!initialized)
            init(JunosApplication.getInstance());

        // Asks the device policy service whether the component built in init is an active
        // administrator. init runs first so that adminComponent has been set whenever the SDK
        // check passes.
        DevicePolicyManager dpm = (DevicePolicyManager) JunosApplication.getInstance()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm.isAdminActive(adminComponent);
    }

    /**
     * Defaults to false until setVgLock(true) is stored.
     */
    public static boolean isVgLock() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getBoolean(KEY_VG_LOCK, false);

    }

    public static boolean setVgLock(boolean lock) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_VG_LOCK, lock);
        return editor.commit();
    }

    /**
     * Storing null removes the key, after which getLicenseKey returns null again.
     */
    public static boolean setLicenseKey(String license) {
        if ( !initialized )
            init(JunosApplication.getInstance());
            
        editor.putString(KEY_LICENSE_KEY, license);
        return editor.commit();
    }

    /**
     * A stored URL overrides the resource default. Passing null does the same as
     * clearAutoRegistrationUrl and brings the default back.
     */
    public static boolean setAutoRegistrationUrl(String url) {
        if ( !initialized )
            init(JunosApplication.getInstance());
            
        editor.putString(KEY_AUTO_REGISTRATION_URL, url);
        return editor.commit();
    }
    
    public static boolean setAutoRegistrationReportUrl(String url) {
        if ( !initialized )
            init(JunosApplication.getInstance());
            
        editor.putString(KEY_AUTO_REGISTRATION_REPORT_URL, url);
        return editor.commit();
    }

    /**
     * resetRegistrationState calls this with null, which removes the message so that
     * getAutoRegistrationMessage returns null.
     */
    public static boolean setAutoRegistrationMessage(String message) {
        if ( !initialized )
            init(JunosApplication.getInstance());
            
        editor.putString(KEY_AUTO_REGISTRATION_MESSAGE, message);
        return editor.commit();
    }

    public static boolean setWebRegistrationUrl(String url) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putString(KEY_WEB_REGISTRATION_URL, url);
        return editor.commit();
    }

    /**
     * Storing -1 makes the result indistinguishable from a version that was never stored.
     */
    public static boolean setMdmProfileVersion(int version) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putInt(KEY_MDM_PROFILE_VERSION, version);
        return editor.commit();
    }

    /**
     * Replaces the whole info string; getDeviceInfo returns "" when nothing is stored.
     */
    public static boolean setDeviceInfo(String info) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putString(KEY_DEVICE_INFO, info);
        return editor.commit();
    }

    public static boolean setApplicationVersion(String version) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putString(KEY_APPLICATION_VERSION, version);
        return editor.commit();
    }

    public static boolean setAppIconSetting(String iconName) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putString(KEY_APP_ICON_SETTING, iconName);
        return editor.commit();
    }

    public static boolean setMdmProfileUuid(String uuid) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putString(KEY_MDM_PROFILE_UUID, uuid);
        return editor.commit();
    }

    public static boolean setMdmProfileName(String name) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putString(KEY_MDM_PROFILE_NAME, name);
        return editor.commit();
    }

    public static boolean setAppUpdateUrl(String url) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putString(KEY_APP_UPDATE_URL, url);
        return editor.commit();
    }

    public static boolean setAppUpdateVersion(String version) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putString(KEY_APP_UPDATE_VERSION, version);
        return editor.commit();
    }

    public static boolean setServerHasClientKey(boolean hasKey) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_SERVER_HAS_CLIENT_KEY, hasKey);
        return editor.commit();
    }

    /**
     * Picks its source from the enabled flag. A disabled app gets the mode init derived from the
     * defaultScanMode resource; an enabled app gets the stored mode, or 0. For example, with the
     * app disabled and a "minimal" resource the result is 2 even if setUiMode(1) was stored, and
     * after setApplicationEnabled(true) the same call returns 1.
     */
    public static int getUiMode() {
        if (!isApplicationEnabled()) {
            return getDefaultUiMode();
        } else {
            if (!initialized) {
                init(JunosApplication.getInstance());
            }
            return (prefs.getInt(KEY_UI_MODE, 0));
        }
    }

    /**
     * Unlike setRequirePasscode, this writes every time and leaves policyChanged alone.
     */
    public static boolean setRequireEncryption(boolean b) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_REQUIRE_ENCRYPTION, b);
        return editor.commit();
    }

    public static boolean isRequireEncryption() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getBoolean(KEY_REQUIRE_ENCRYPTION, false);
    }

    /**
     * Writes only when the new value differs from the stored one (false when unset) and raises
     * policyChanged first. false is returned both when nothing changed and when the commit failed,
     * so false is not always an error. On a fresh store, setRequirePasscode(false) writes nothing
     * and returns false, while setRequirePasscode(true) stores true and returns the commit result.
     */
    public static boolean setRequirePasscode(boolean newBool) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        boolean oldBool = prefs.getBoolean(KEY_REQUIRE_PASSCODE, false);
        boolean ret = false;

        if ( oldBool != newBool ) {
            // policyChanged is raised before the commit, so it stays raised even if the commit
            // then fails.
            policyChanged = true;
            editor.putBoolean(KEY_REQUIRE_PASSCODE, newBool);
            ret = editor.commit();
        }

        return ret;
    }

    public static boolean isRequirePasscode() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getBoolean(KEY_REQUIRE_PASSCODE, false);
    }

    /**
     * Same compare-then-write pattern as setRequirePasscode: nothing is written and false is
     * returned when the stored value (false by default) already matches.
     */
    public static boolean setPpSimpleValue(boolean newBool) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        boolean oldBool = prefs.getBoolean(KEY_PP_SIMPLE_VALUE, false);
        boolean ret = false;

        if ( oldBool != newBool ) {
            policyChanged = true;
            editor.putBoolean(KEY_PP_SIMPLE_VALUE, newBool);
            ret = editor.commit();
        }

        return ret;
    }

    public static boolean isPpSimpleValue() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getBoolean(KEY_PP_SIMPLE_VALUE, false);
    }

    /**
     * Compare-then-write again: only a real change raises policyChanged and commits. A
     * never-stored key compares as false, so storing false on a fresh store is skipped.
     */
    public static boolean setPpAlphaNumeric(boolean newBool) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        boolean oldBool = prefs.getBoolean(KEY_PP_ALPHA_NUMERIC, false);
        boolean ret = false;

        if ( oldBool != newBool ) {
            policyChanged = true;
            editor.putBoolean(KEY_PP_ALPHA_NUMERIC, newBool);
            ret = editor.commit();
        }

        return ret;
    }

    public static boolean isPpAlphaNumeric() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getBoolean(KEY_PP_ALPHA_NUMERIC, false);
    }

    /**
     * Compares against getPpAutoLock, which returns 0 when unset. Setting 0 on a fresh store
     * therefore writes nothing and returns false, while any other value raises policyChanged and
     * is committed.
     */
    public static boolean setPpAutoLock(int newInt) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        int oldInt = getPpAutoLock();
        boolean ret = false;

        if ( oldInt != newInt ) {
            policyChanged = true;
            editor.putInt(KEY_PP_AUTO_LOCK, newInt);
            ret = editor.commit();
        }

        return ret;
    }

    public static int getPpAutoLock() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getInt(KEY_PP_AUTO_LOCK, 0);
    }

    /**
     * Same change-only write as the other password-policy setters. With 4 stored, a new 4 returns
     * false without touching policyChanged, and a new 6 raises it and commits 6.
     */
    public static boolean setPpCodeLength(int newInt) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        int oldInt = getPpCodeLength();
        boolean ret = false;

        if ( oldInt != newInt ) {
            policyChanged = true;
            editor.putInt(KEY_PP_CODE_LENGTH, newInt);
            ret = editor.commit();
        }

        return ret;
    }

    public static int getPpCodeLength() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getInt(KEY_PP_CODE_LENGTH, 0);
    }

    /**
     * Change-only write compared through getPpComplexChars; an unset key reads as 0, so storing 0
     * first is skipped.
     */
    public static boolean setPpComplexChars(int newInt) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        int oldInt = getPpComplexChars();
        boolean ret = false;

        if ( oldInt != newInt ) {
            policyChanged = true;
            editor.putInt(KEY_PP_COMPLEX_CHARS, newInt);
            ret = editor.commit();
        }

        return ret;
    }

    public static int getPpComplexChars() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getInt(KEY_PP_COMPLEX_CHARS, 0);
    }

    /**
     * Change-only write; it raises policyChanged only when the new age differs from the stored one
     * or from 0 when nothing is stored.
     */
    public static boolean setPpCodeAge(int newInt) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        int oldInt = getPpCodeAge();
        boolean ret = false;

        if ( oldInt != newInt ) {
            policyChanged = true;
            editor.putInt(KEY_PP_CODE_AGE, newInt);
            ret = editor.commit();
        }

        return ret;
    }

    public static int getPpCodeAge() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getInt(KEY_PP_CODE_AGE, 0);
    }

    /**
     * Change-only write compared through getPpCodeHistory, with 0 standing in for an unset key.
     */
    public static boolean setPpCodeHistory(int newInt) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        int oldInt = getPpCodeHistory();
        boolean ret = false;

        if ( oldInt != newInt ) {
            policyChanged = true;
            editor.putInt(KEY_PP_CODE_HISTORY, newInt);
            ret = editor.commit();
        }

        return ret;
    }

    public static int getPpCodeHistory() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getInt(KEY_PP_CODE_HISTORY, 0);
    }

    /**
     * Change-only write; a value equal to the stored grace period, or 0 on a fresh store, leaves
     * both the store and policyChanged untouched.
     */
    public static boolean setPpGracePeriod(int newInt) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        int oldInt = getPpGracePeriod();
        boolean ret = false;

        if ( oldInt != newInt ) {
            policyChanged = true;
            editor.putInt(KEY_PP_GRACE_PERIOD, newInt);
            ret = editor.commit();
        }

        return ret;
    }

    public static int getPpGracePeriod() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getInt(KEY_PP_GRACE_PERIOD, 0);
    }

    /**
     * Last of the change-only policy setters; the return value is false both when nothing changed
     * and when the commit failed.
     */
    public static boolean setPpFailedTry(int newInt) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        int oldInt = getPpFailedTry();
        boolean ret = false;

        if ( oldInt != newInt ) {
            policyChanged = true;
            editor.putInt(KEY_PP_FAILED_TRY, newInt);
            ret = editor.commit();
        }

        return ret;
    }

    public static int getPpFailedTry() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getInt(KEY_PP_FAILED_TRY, 0);
    }

    /**
     * Status values are written every time and never raise policyChanged, unlike the policy
     * settings above. The result is simply the commit result.
     */
    public static boolean setPpEnforcementStatus(int newInt) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        boolean ret = false;

        editor.putInt(KEY_PP_ENFORCEMENT_STATUS, newInt);
        ret = editor.commit();

        return ret;
    }

    public static int getPpEnforcementStatus() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getInt(KEY_PP_ENFORCEMENT_STATUS, 0);
    }

    /**
     * Unconditional write, like setPpEnforcementStatus; getStorageEncryptionStatus returns 0 when
     * nothing is stored.
     */
    public static boolean setStorageEncryptionStatus( int newInt) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        boolean ret = false;

        editor.putInt(KEY_STORAGE_ENCRYPTION_STATUS, newInt );
        ret = editor.commit();

        return ret;
    }

    public static int getStorageEncryptionStatus() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getInt(KEY_STORAGE_ENCRYPTION_STATUS, 0);
    }

    /**
     * Persisted boolean that defaults to false, separate from the in-memory policyChanged flag.
     */
    public static boolean setPolicyStatusPosted(boolean bool) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        boolean ret = false;

        editor.putBoolean(KEY_POLICY_STATUS_POSTED, bool);
        ret = editor.commit();

        return ret;
    }

    public static boolean isPolicyStatusPosted() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getBoolean(KEY_POLICY_STATUS_POSTED, false);
    }

    /**
     * The caller supplies the time. getDeviceLockTimestamp returns 0 when none is stored.
     */
    public static boolean setDeviceLockTimestamp(long nowInMillis) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        boolean ret = false;

        editor.putLong(KEY_DEVICE_LOCK_TIMESTAMP, nowInMillis);
        ret = editor.commit();

        return ret;
    }

    public static long getDeviceLockTimestamp() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getLong(KEY_DEVICE_LOCK_TIMESTAMP, 0);
    }

    /**
     * The caller supplies the time; 0 from the getter means no attempt has been recorded.
     */
    public static boolean setProfileUpdateAttemptedTime(long nowInMillis) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        boolean ret = false;

        editor.putLong(KEY_PROFILE_UPDATE_ATTEMPTED_TIME, nowInMillis);
        ret = editor.commit();

        return ret;
    }

    public static long getProfileUpdateAttemptedTime() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getLong(KEY_PROFILE_UPDATE_ATTEMPTED_TIME, 0);
    }

    /**
     * This flag switches getUiMode between the stored mode and the init-time default, and it
     * affects setEulaAccepted's notification check. defaultUiMode itself is not recomputed,
     * because init runs only once.
     */
    public static boolean setApplicationEnabled(boolean enable) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_APPLICATION_ENABLED, enable);
        return editor.commit();
    }


    /**
     * Defaults to false, so a fresh store counts as not enabled. init reads this flag while it
     * derives defaultUiMode.
     */
    public static boolean isApplicationEnabled() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getBoolean(KEY_APPLICATION_ENABLED, false);
    }

    /**
     * resetRegistrationState writes 0 here, the same as the unset default, so after a reset the
     * state cannot be told apart from a never-stored one.
     */
    public static boolean setAutoRegistrationState(int state) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putInt(KEY_AUTO_REGISTRATION_STATE, state);
        return editor.commit();
    }
    
    public static int getAutoRegistrationState() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getInt(KEY_AUTO_REGISTRATION_STATE, 0);
    }
    
    /**
     * Stored as a long. 0 is both the unset default and what resetRegistrationState writes.
     */
    public static boolean setAutoRegistrationRetry(long retry) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putLong(KEY_AUTO_REGISTRATION_RETRY, retry);
        return editor.commit();
    }
    
    public static long getAutoRegistrationRetry() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getLong(KEY_AUTO_REGISTRATION_RETRY, 0);
    }

    /**
     * getAutoRegistrationErrorCode reads back the stored code, or 0 when none is stored.
     */
    public static boolean setAutoRegistrationErrorCode(int code) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putInt(KEY_AUTO_REGISTRATION_ERROR_CODE, code);
        return editor.commit();
    }

    public static int getAutoRegistrationErrorCode() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        // 0 means no auto-registration error has been stored.
        return prefs.getInt(KEY_AUTO_REGISTRATION_ERROR_CODE, 0);
    }

    public static String getCertificate() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        // Null until a certificate has been stored.
        return prefs.getString(KEY_CERTIFICATE, null);
    }

    /*
     * Reset registration state to default and clear retry and message
     */
    public static void resetRegistrationState() {
    	// The three commit results are ignored, so a failed write is not reported to the caller of
    	// resetRegistrationState.
    	setAutoRegistrationState(0);
    	setAutoRegistrationRetry(0);
        setAutoRegistrationMessage(null);
    }


    /**
     * Private writer; isFirstUse defaults to true, so every reader sees a first use until this
     * stores false.
     */
    private static boolean setFirstUse(boolean firstUse) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_FIRST_USE, firstUse);
        return editor.commit();
    }

    public static boolean isFirstUse() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getBoolean(KEY_FIRST_USE, true);
    }

    /**
     * cal must not be null. Only its instant is stored, not its time zone, and the write replaces
     * any value set through setExpirationFromString because both use the same key.
     */
    public static boolean setExpirationDate(Calendar cal) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putLong(KEY_EXPIRATION_DATE, cal.getTimeInMillis());
        return editor.commit();
    }

    /**
     * Returns null when no positive expiration time is stored, so callers must handle null before
     * comparing dates.
     */
    public static Calendar getExpirationDate() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        Calendar cal = null;
        Long expirationTime = prefs.getLong(KEY_EXPIRATION_DATE, 0);
        if ( expirationTime > 0 ) {
            cal = Calendar.getInstance();
            cal.setTimeInMillis(expirationTime);
        }
        return cal;
    }

    /**
     * Private formatter over the same stored expiration time. It returns null when that time is 0
     * or less, otherwise the text from the given DateFormat.
     */
    private static String formatExpirationDate(DateFormat dateFormat) {
        if ( !initialized )
            init(JunosApplication.getInstance());
        String date = null;
        Long expirationTime = prefs.getLong(KEY_EXPIRATION_DATE, 0);
        if ( expirationTime > 0 ) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(expirationTime);
            date = dateFormat.format(cal.getTime());
        }
        return date;
    }

    /**
     * The timestamp is stored as a long under KEY_LAST_REPORT_URL, and getLastReportDate reads it
     * back from the same key.
     */
    public static boolean setLastReportDate(long lastTime) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putLong(KEY_LAST_REPORT_URL, lastTime);
        return editor.commit();
    }

    public static Calendar getLastReportDate() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        Calendar cal = null;
        Long lastReportTime = prefs.getLong(KEY_LAST_REPORT_URL, 0);
        if ( lastReportTime > 0 ) {
            cal = Calendar.getInstance();
            cal.setTimeInMillis(lastReportTime);
        }
        return cal;
    }

    /**
     * Records the last full scan time in epoch milliseconds. getLastScanDate and
     * formatLastScanDate read it back.
     */
    public static boolean setLastScanDate(long lastTime) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putLong(KEY_LAST_SCAN_DATE, lastTime);
        return editor.commit();
    }

    /**
     * getScanTimerStarted turns the stored time back into a Calendar, or returns null when 0 or
     * less is stored.
     */
    public static boolean setScanTimerStarted(long scanTimeMillis) {
    	 if ( !initialized )
             init(JunosApplication.getInstance());

         editor.putLong(KEY_SCAN_TIMER_STARTED, scanTimeMillis);
         return editor.commit();
    }
    
    /**
     * Plain boolean; isPhoneValidated returns false until this stores true.
     */
    public static boolean setPhoneValidated(boolean value) {
        if (!initialized)
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_PHONE_VALIDATED, value);
        return editor.commit();
    }
    
    public static boolean isPhoneValidated() {
        if (!initialized)
            init(JunosApplication.getInstance());

        return prefs.getBoolean(KEY_PHONE_VALIDATED, false);

    }   
    
    /**
     * Plain boolean; isValidateFailed reads false until it is set.
     */
    public static boolean setValidateFailed(boolean value) {
        if (!initialized)
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_VALIDATE_FAILED, value);
        return editor.commit();
    }
    
    public static boolean isValidateFailed() {
        if (!initialized)
            init(JunosApplication.getInstance());

        return prefs.getBoolean(KEY_VALIDATE_FAILED, false);

    }   
    
    /**
     * Private. init calls it on each start with the phoneNumberValidation resource value, so after
     * init the stored flag holds that resource value.
     */
    private static boolean setPhoneNumberValidationActive(boolean active) {
        if (!initialized)
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_PHONE_NUMBER_VALIDATION_ACTIVE, active);
        return editor.commit();
    }
    
    /**
     * The false default is rarely seen, because this method calls init first and init writes the
     * resource value before the read.
     */
    public static boolean isPhoneNumberValidationActive() {
        if (!initialized)
            init(JunosApplication.getInstance());

        return prefs.getBoolean(KEY_PHONE_NUMBER_VALIDATION_ACTIVE, false);

    }
    
    /**
     * Returns null when no positive start time is stored.
     */
    public static Calendar getScanTimerStarted() {
    	if (!initialized)
            init(JunosApplication.getInstance());
        Calendar cal = null;

        Long scanStartedTime = prefs.getLong(KEY_SCAN_TIMER_STARTED, 0);
        if ( scanStartedTime > 0 ) {
            cal = Calendar.getInstance();
            cal.setTimeInMillis(scanStartedTime);
        }
        return cal;
    }
    
    
    /**
     * Null when no scan time is stored; otherwise a Calendar in the default time zone.
     */
    public static Calendar getLastScanDate() {
        if ( !initialized )
            init(JunosApplication.getInstance());
        Calendar cal = null;
        Long lastScanTime = prefs.getLong(KEY_LAST_SCAN_DATE, 0);
        if ( lastScanTime > 0 ) {
            cal = Calendar.getInstance();
            cal.setTimeInMillis(lastScanTime);
        }
        return cal;
    }

    /**
     * Separate timestamp from the full-scan date, with its own null-when-unset getter.
     */
    public static boolean setLastSdScanDate(long lastTime) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putLong(KEY_LAST_SD_SCAN_DATE, lastTime);
        return editor.commit();
    }

    public static Calendar getLastSdScanDate() {
        if ( !initialized )
            init(JunosApplication.getInstance());
        Calendar cal = null;
        Long lastScanTime = prefs.getLong(KEY_LAST_SD_SCAN_DATE, 0);
        if ( lastScanTime > 0 ) {
            cal = Calendar.getInstance();
            cal.setTimeInMillis(lastScanTime);
        }
        return cal;
    }

    /**
     * getLastMalwareDate returns null until a positive time is stored.
     */
    public static boolean setLastMalwareDate(long lastTime) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putLong(KEY_LAST_MALWARE_DATE, lastTime);
        return editor.commit();
    }

    public static Calendar getLastMalwareDate() {
        if ( !initialized )
            init(JunosApplication.getInstance());
        Calendar cal = null;
        Long lastMalwareTime = prefs.getLong(KEY_LAST_MALWARE_DATE, 0);
        if ( lastMalwareTime > 0 ) {
            cal = Calendar.getInstance();
            cal.setTimeInMillis(lastMalwareTime);
        }
        return cal;
    }

    /**
     * Write-only here: this class stores the IAM-shown time but provides no getter for it.
     */
    public static boolean setLastIamShownDate(long lastTime) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putLong(KEY_LAST_IAM_SHOWN_DATE, lastTime);
        return editor.commit();
    }

    /**
     * Private formatter; it returns null when the last scan time is 0 or less.
     */
    private static String formatLastScanDate(DateFormat dateFormat) {
        if ( !initialized )
            init(JunosApplication.getInstance());
        String date = null;
        Long lastScanTime = prefs.getLong(KEY_LAST_SCAN_DATE, 0);
        if ( lastScanTime > 0 ) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lastScanTime);
            date = dateFormat.format(cal.getTime());
        }
        return date;
    }

    /**
     * getLastBackupDate and formatLastBackupDate read this back, or return null when it is 0 or
     * less.
     */
    public static boolean setLastBackupDate(long lastTime) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putLong(KEY_LAST_BACKUP_DATE, lastTime);
        return editor.commit();
    }

    public static Calendar getLastBackupDate() {
        if ( !initialized )
            init(JunosApplication.getInstance());
        Calendar cal = null;
        Long lastBackupTime = prefs.getLong(KEY_LAST_BACKUP_DATE, 0);
        if ( lastBackupTime > 0 ) {
            cal = Calendar.getInstance();
            cal.setTimeInMillis(lastBackupTime);
        }
        return cal;
    }

    private static String formatLastBackupDate(DateFormat dateFormat) {
        if ( !initialized )
            init(JunosApplication.getInstance());
        String date = null;
        Long lastBackupTime = prefs.getLong(KEY_LAST_BACKUP_DATE, 0);
        if ( lastBackupTime > 0 ) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lastBackupTime);
            date = dateFormat.format(cal.getTime());
        }
        return date;
    }

    /**
     * getLastUpdateDate turns this into a Calendar, or returns null when 0 or less is stored.
     */
    public static boolean setLastUpdateDate(long lastTime) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putLong(KEY_LAST_UPDATE_DATE, lastTime);
        return editor.commit();
    }

    public static Calendar getLastUpdateDate() {
        if ( !initialized )
            init(JunosApplication.getInstance());
        Calendar cal = null;
        Long lastUpdateTime = prefs.getLong(KEY_LAST_UPDATE_DATE, 0);
        if ( lastUpdateTime > 0 ) {
            cal = Calendar.getInstance();
            cal.setTimeInMillis(lastUpdateTime);
        }
        return cal;
    }

    private static String formatLastUpdateDate(DateFormat dateFormat) {
        if ( !initialized )
            init(JunosApplication.getInstance());
        String date = null;
        Long lastUpdateTime = prefs.getLong(KEY_LAST_UPDATE_DATE, 0);
        if ( lastUpdateTime > 0 ) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lastUpdateTime);
            date = dateFormat.format(cal.getTime());
        }
        return date;
    }

    /**
     * Rejects null and "" with false before touching the store, so an empty IMSI can never
     * overwrite a stored one. init runs only on the storing path.
     */
    public static boolean setStoredImsi(String imsi) {
        boolean ret = true;

        if ( TextUtils.isEmpty(imsi) )
            ret = false;
        else {
			if(!initialized)
				init(JunosApplication.getInstance());

            editor.putString(KEY_STORED_IMSI, imsi);
            ret = editor.commit();
        }
        return ret;
    }

    /**
     * Falls back to DEFAULT_IMSI, so callers never get null here.
     */
    public static String getStoredImsi() {
        if ( !initialized )
            init(JunosApplication.getInstance());
        return prefs.getString(KEY_STORED_IMSI, DEFAULT_IMSI);
    }
    
    /**
     * Stored as given; getStoredRegistrationId returns "" when nothing is stored.
     */
    public static boolean setStoredRegistrationId(String rid) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putString(KEY_STORED_REGISTRATION_ID, rid);
        return editor.commit();
    }
    
    public static String getStoredRegistrationId() {
		if(!initialized)
			init(JunosApplication.getInstance());
		return prefs.getString(KEY_STORED_REGISTRATION_ID,"");
    }

    /**
     * The msisdn is stored as given; the getter returns "" when nothing is stored.
     */
    public static boolean setStoredMsisdn(String msisdn) {
		if(!initialized)
			init(JunosApplication.getInstance());

        editor.putString(KEY_STORED_MSISD, msisdn);
        return editor.commit();
    }

    public static String getStoredMsisdn() {
		if(!initialized)
			init(JunosApplication.getInstance());
        return prefs.getString(KEY_STORED_MSISD, "");
    }

    /**
     * The user name is stored as given, and getStoredUser returns "" when nothing is stored.
     */
    public static boolean setStoredUser(String user) {
		if(!initialized)
			init(JunosApplication.getInstance());

        editor.putString(KEY_STORED_USER, user);
        return editor.commit();
    }

    public static String getStoredUser() {
		if(!initialized)
			init(JunosApplication.getInstance());
        return prefs.getString(KEY_STORED_USER, "");
    }

    /**
     * Stores a keyed hash of the password when both the password and the HMAC key are non-empty
     * and DeviceReport.generateHash returns a non-empty string. In every other case the password
     * is stored as given, and a null password removes the entry.
     */
    public static boolean setStoredPassword(String password) {
		if(!initialized)
			init(JunosApplication.getInstance());

		// Fetched before the check; this may generate and commit a new HMAC key as a side effect.
		String key = getHmacKey();
		
		if(!TextUtils.isEmpty(password) && !TextUtils.isEmpty(key)) {
			// store the keyed hash of the password
			String tmp = DeviceReport.generateHash(key, password);
			
			if(!TextUtils.isEmpty(tmp)) // hashing succeeded
				 editor.putString(KEY_STORED_PASSWORD, tmp);
			else
				 editor.putString(KEY_STORED_PASSWORD, password);
		}
		else // no key or empty password: store as given
			editor.putString(KEY_STORED_PASSWORD, password);
		
        return editor.commit();
    }

    /**
     * Returns whatever setStoredPassword stored, which is usually the hash rather than the
     * password. A candidate must be hashed with the same key before it is compared with this
     * value.
     */
    public static String getStoredPassword() {
		if(!initialized)
			init(JunosApplication.getInstance());
        return prefs.getString(KEY_STORED_PASSWORD, "");
    }

    /**
     * Stored as given; getStoredDid returns null, not "", when nothing is stored.
     */
    public static boolean setStoredDid(String did) {
		if(!initialized)
			init(JunosApplication.getInstance());

        editor.putString(KEY_STORED_DID, did);
        return editor.commit();
    }

    public static String getStoredDid() {
		if(!initialized)
			init(JunosApplication.getInstance());
        return prefs.getString(KEY_STORED_DID, null);
    }

    /**
     * Returns -1 when no scan default is stored; only the private setScanDefaultInternal writes
     * the key.
     */
    public static int getScanDefault() {
		if(!initialized)
			init(JunosApplication.getInstance());
        return prefs.getInt(KEY_SCAN_DEFAULT, -1);
    }

    /**
     * Returns 4 when no mode is stored; setEnablePhoneValidation writes this key.
     */
    public static int getPhoneValidationMode() {
		if(!initialized)
			init(JunosApplication.getInstance());
        return prefs.getInt(KEY_ENABLE_PHONE_VALIDATION, 4);
    }

    public static boolean setEnablePhoneValidation(int mode) {
		if(!initialized)
			init(JunosApplication.getInstance());
        editor.putInt(KEY_ENABLE_PHONE_VALIDATION, mode);
        return editor.commit();
    }

    /**
     * Private; it repeats the same write that init makes on every start.
     */
    private static boolean resetVirusList(){
		if(!initialized)
			init(JunosApplication.getInstance());
        editor.putString(KEY_DB_VIRUS_LIST,  DEFAULT_DB_LIST);
        return editor.commit();
    }

    public static String getVirusListName() {
		if(!initialized)
			init(JunosApplication.getInstance());
        return prefs.getString(KEY_DB_VIRUS_LIST, DEFAULT_DB_LIST);
    }
    
    /**
     * Private writer for the value that getScanDefault reads.
     */
    private static boolean setScanDefaultInternal(int value) {
		if(!initialized)
			init(JunosApplication.getInstance());
        editor.putInt(KEY_SCAN_DEFAULT, value);
        return editor.commit();
    }
    
    public static boolean setScanPopupCounter(int value) {
		if(!initialized)
			init(JunosApplication.getInstance());
        editor.putInt(KEY_SCAN_POPUP_COUNTER, value);
        return editor.commit();
    }
    
    public static int getScanPopupCounter() {
		if(!initialized)
			init(JunosApplication.getInstance());
    	return(prefs.getInt(KEY_SCAN_POPUP_COUNTER, 0));
    }

    /**
     * Defaults to false when nothing is stored.
     */
    public static boolean getCheckBoxDefault() {
		if(!initialized)
			init(JunosApplication.getInstance());
    	return(prefs.getBoolean(KEY_CHECK_BOX_DEFAULT, false));
    }

    public static int getRestrictions() {
		if(!initialized)
			init(JunosApplication.getInstance());
        // 0 means no restriction has been stored.
    	return(prefs.getInt(KEY_RESTRICTIONS, 0));
    }
    
    /**
     * Plain boolean; isPeriodicScanStarted is false until it is set.
     */
    public static boolean setPeriodicScanStarted(boolean value) {
		if(!initialized)
			init(JunosApplication.getInstance());
        editor.putBoolean(KEY_PERIODIC_SCAN_STARTED, value);
        return editor.commit();
    }
    
    public static boolean isPeriodicScanStarted() {
		if(!initialized)
			init(JunosApplication.getInstance());
    	return(prefs.getBoolean(KEY_PERIODIC_SCAN_STARTED, false));
    }
    
    /**
     * Returns null when no positive timer value is stored, so callers must check for null before
     * scheduling from it.
     */
    public static Calendar getPeriodicScanTimer() {
		if(!initialized)
			init(JunosApplication.getInstance());
        Calendar cal = null;

        Long timer = prefs.getLong(KEY_PERIODIC_SCAN_TIMER, 0);
        if ( timer > 0 ) {
            cal = Calendar.getInstance();
            cal.setTimeInMillis(timer);
        }
        return cal;
    }
    
    public static boolean setPeriodicScanTimer(long periodicScanTime) {
		if(!initialized)
			init(JunosApplication.getInstance());
        
    	 editor.putLong(KEY_PERIODIC_SCAN_TIMER, periodicScanTime);
         return editor.commit();
    }

    /**
     * Writes false. isScanWarning defaults to true, so the warning counts as pending until this
     * runs.
     */
    public static boolean clearScanWarning() {
		if(!initialized)
			init(JunosApplication.getInstance());
        editor.putBoolean(KEY_SCAN_WARNING, false);
        return editor.commit();
    }

    public static boolean isScanWarning() {
        if ( !initialized )
            init(JunosApplication.getInstance());
        return prefs.getBoolean(KEY_SCAN_WARNING, true);
    }

    /**
     * Unlike the scan and IAM warnings, isBackupWarning defaults to false, so clearing a
     * never-stored key changes nothing that the getter reports.
     */
    public static boolean clearBackupWarning() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_BACKUP_WARNING, false);
        return editor.commit();
    }

    public static boolean isBackupWarning() {
        if ( !initialized )
            init(JunosApplication.getInstance());
        return prefs.getBoolean(KEY_BACKUP_WARNING, false);
    }

    /**
     * Writes false over the key that isIamClearWarning otherwise reads as true.
     */
    public static boolean clearIamClearWarning() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_IAM_CLEAR_WARNING, false);
        return editor.commit();
    }

    public static boolean isIamClearWarning() {
        if ( !initialized )
            init(JunosApplication.getInstance());
        // Like the scan warning, this defaults to true until clearIamClearWarning runs.
        return prefs.getBoolean(KEY_IAM_CLEAR_WARNING, true);
    }

    /**
     * Private writer; the stored value overrides the defaultInAppUpdating fallback in
     * isInAppUpdating.
     */
    private static boolean setInAppUpdating( boolean updating ){
        if ( !initialized )
            init(JunosApplication.getInstance());
        editor.putBoolean(KEY_IN_APP_UPDATING, updating);
        return editor.commit();
    }

    public static boolean setScanFile( boolean file ) {
		if(!initialized)
			init(JunosApplication.getInstance());
        editor.putBoolean(KEY_SCAN_FILE, file);
        return editor.commit();
    }

    public static boolean isScanFile() {
		if(!initialized)
			init(JunosApplication.getInstance());
        return prefs.getBoolean(KEY_SCAN_FILE, false);
    }

    public static boolean setScanArchive( boolean archive ) {
		if(!initialized)
			init(JunosApplication.getInstance());
        editor.putBoolean(KEY_SCAN_ARCHIVE, archive);
        return editor.commit();
    }

    public static boolean isScanArchive() {
		if(!initialized)
			init(JunosApplication.getInstance());
        return prefs.getBoolean(KEY_SCAN_ARCHIVE, false);
    }

    public static boolean setScanOnWifi( boolean scan ) {
		if(!initialized)
			init(JunosApplication.getInstance());
        editor.putBoolean(KEY_SCAN_ON_WIFI, scan);
        return editor.commit();
    }

    public static boolean isScanOnWifi() {
		if(!initialized)
			init(JunosApplication.getInstance());
        return prefs.getBoolean(KEY_SCAN_ON_WIFI, false);
    }

    public static boolean setCloseOsProcs( boolean close ) {
		if(!initialized)
			init(JunosApplication.getInstance());
        editor.putBoolean(KEY_CLOSE_OS_PROCS, close);
        return editor.commit();
    }

    public static boolean isCloseOsProcs() {
		if(!initialized)
			init(JunosApplication.getInstance());
        return prefs.getBoolean(KEY_CLOSE_OS_PROCS, false);
    }

    /**
     * Each scan option below is a plain stored boolean with false as the default, except
     * scanMedia.
     */
    public static boolean setScanCard( boolean card ) {
		if(!initialized)
			init(JunosApplication.getInstance());
        editor.putBoolean(KEY_SCAN_CARD, card);
        return editor.commit();
    }

    public static boolean isScanCard() {
		if(!initialized)
			init(JunosApplication.getInstance());
        return prefs.getBoolean(KEY_SCAN_CARD, false);
    }

    public static boolean setScanMedia( boolean media ) {
		if(!initialized)
			init(JunosApplication.getInstance());
        editor.putBoolean(KEY_SCAN_MEDIA, media);
        return editor.commit();
    }

    /**
     * Defaults to true, unlike the other scan options.
     */
    public static boolean isScanMedia() {
		if(!initialized)
			init(JunosApplication.getInstance());
        return prefs.getBoolean(KEY_SCAN_MEDIA, true);
    }
    
    /**
     * Writes an int; getScanPeriod can also read a float stored under the same key.
     */
    public static boolean setScanPeriod(int period) {
		if(!initialized)
			init(JunosApplication.getInstance());
		
        editor.putInt(KEY_SCAN_PERIOD, period);
    	return editor.commit();
    }

    /**
     * Returns the stored int, or defaultScanPeriod when nothing is stored.
     */
    public static int getScanPeriod() {
        if (!initialized) {
            init(JunosApplication.getInstance());
        }
        int period = defaultScanPeriod;
        // getInt throws ClassCastException when the key holds another type. The catch then reads
        // the value as a float and rounds it, so 23.6 becomes 24 and 12.5 becomes 13.
        try {
            period = prefs.getInt(KEY_SCAN_PERIOD, defaultScanPeriod);
        }
        catch ( Exception e ) {
            // older versions may have stored the period as a float
            float fPeriod = prefs.getFloat(KEY_SCAN_PERIOD, defaultScanPeriod);
            period = Math.round(fPeriod);
        }
        return period;
    }

    /**
     * Stored as an int; getMalwarePeriod returns 60 when nothing is stored.
     */
    public static boolean setMalwarePeriod(int period) {
		if(!initialized)
			init(JunosApplication.getInstance());
		
        editor.putInt(KEY_MALWARE_PERIOD, period);
        return editor.commit();
    }

    public static int getMalwarePeriod() {
		if(!initialized)
			init(JunosApplication.getInstance());
    	return prefs.getInt(KEY_MALWARE_PERIOD, 60);
    }

    public static boolean setAutoUpdatePeriod(int period) {
		if(!initialized)
			init(JunosApplication.getInstance());
		
    	editor.putInt(KEY_AUTO_UPDATE_PERIOD, period);
    	
    	return editor.commit();
    }

    /**
     * Returns the stored int, or 0 when nothing is stored.
     */
    public static int getAutoUpdatePeriod() {
		if(!initialized)
			init(JunosApplication.getInstance());
    	int period = 0;
    	
    	// Same type fallback as getScanPeriod: a float stored under this key is rounded, so 0.4
    	// becomes 0 and 6.5 becomes 7.
    	try {
    		period = prefs.getInt(KEY_AUTO_UPDATE_PERIOD, 0);
    	}
    	catch ( Exception e ) {
    		float fPeriod = prefs.getFloat(KEY_AUTO_UPDATE_PERIOD, 0 );
    		period = Math.round(fPeriod);
    	}

    	return period;
    }

    /**
     * Private float writer; it pairs only with the private getUpdatePeriod, which returns 0 when
     * nothing is stored.
     */
    private static boolean setUpdatePeriod(float period) {
		if(!initialized)
			init(JunosApplication.getInstance());
		
    	editor.putFloat(KEY_UPDATE_PERIOD, period);
    	return editor.commit();
    }

    private static float getUpdatePeriod() {
		if(!initialized)
			init(JunosApplication.getInstance());
    	return prefs.getFloat(KEY_UPDATE_PERIOD, 0);
	}

    /**
     * A stored version replaces DEFAULT_VG_DB_VERSION as getVgDbVersion's result.
     */
    public static boolean setVgDbVersion(String version) {
		if(!initialized)
			init(JunosApplication.getInstance());
		
        editor.putString(KEY_VG_DB_VERSION, version);

        return editor.commit();
    }

    /**
     * Stored as given; the getter returns "" when nothing is stored.
     */
    public static boolean setMalwareDbVersion(String version) {
		if(!initialized)
			init(JunosApplication.getInstance());
        editor.putString(KEY_MALWARE_DB_VERSION, version);

        return editor.commit();
    }

    public static boolean setProhibitedDbVersion(String version) {
		if(!initialized)
			init(JunosApplication.getInstance());
        editor.putString(KEY_PROHIBITED_DB_VERSION, version);

        return editor.commit();
    }

    /**
     * static synchronized methods lock the class object, so this and the other synchronized
     * counters below exclude one another.
     */
    public static synchronized boolean setCurrentLogSize(int size) {
	    if (!initialized) {
			init(JunosApplication.getInstance());
		}
		
        editor.putInt(KEY_CURRENT_LOG_SIZE, size);
        return editor.commit();
	}

    public static synchronized int getCurrentLogSize() {
		if(!initialized)
			init(JunosApplication.getInstance());
		
	    return(prefs.getInt(KEY_CURRENT_LOG_SIZE, 0));
	}
 
    /**
     * The read and the write happen under one class lock. Java monitors are re-entrant, so the
     * nested synchronized calls do not block, and concurrent callers of this method cannot lose an
     * increment. The sum is an int and wraps to a negative value past Integer.MAX_VALUE.
     */
    public static synchronized boolean incrementCurrentEvents() {
        return setCurrentEvents(getCurrentEvents()+1);
    }

    /**
     * Adds to the stored size under the class lock: with 900 stored, adding 200 commits 1100. A
     * negative size shrinks the total, and the int sum wraps on overflow.
     */
    public static synchronized boolean addLogSize(int size) {
    	return(setCurrentLogSize(getCurrentLogSize()+size));
    }
    
    public static boolean isMonitorEnabled() {
		if(!initialized)
			init(JunosApplication.getInstance());
		
        return prefs.getBoolean(KEY_MONITOR_ENABLED,false);
	}

    public static boolean setMonitorEnabled(boolean enabled) {
		if(!initialized)
			init(JunosApplication.getInstance());
		
        editor.putBoolean(KEY_MONITOR_ENABLED, enabled);
        return (editor.commit());
    }

    public static boolean setMonitorVisible(boolean visible) {
		if(!initialized)
			init(JunosApplication.getInstance());

        editor.putBoolean(KEY_MONITOR_VISIBLE, visible);
        return editor.commit();
    }

    /**
     * Falls back to defaultMonitorVisible, which init loads from resources.
     */
    public static boolean isMonitorVisible(){
		if(!initialized)
			init(JunosApplication.getInstance());

        return prefs.getBoolean(KEY_MONITOR_VISIBLE, defaultMonitorVisible);
    }
    
    /**
     * Returns 1, from DEFAULT_LOG_EVENT_LIMIT, until a limit is stored.
     */
    public static int getLogEventLimit() {
    	if (!initialized) {
    		init(JunosApplication.getInstance());
    	}
    	
    	return (prefs.getInt(KEY_LOG_EVENT_LIMIT, DEFAULT_LOG_EVENT_LIMIT));
    }

    public static boolean setLogEventLimit(int limit) {
    	if (!initialized) {
    		init(JunosApplication.getInstance());
    	}
    	
    	editor.putInt(KEY_LOG_EVENT_LIMIT, limit);
    	return (editor.commit());
    }

    public static synchronized int getCurrentEvents() {
    	if (!initialized) {
    		init(JunosApplication.getInstance());
    	}
    	
    	return (prefs.getInt(KEY_CURRENT_EVENTS, 0));
    }

    /**
     * Synchronized so that a direct set cannot interleave with incrementCurrentEvents' read and
     * write.
     */
    public static synchronized boolean setCurrentEvents(int currentEvents) {
    	if (!initialized) {
    		init(JunosApplication.getInstance());
    	}
    	
    	editor.putInt(KEY_CURRENT_EVENTS, currentEvents);
    	return (editor.commit());
    }

    /**
     * Returns 1024, from DEFAULT_LOG_SIZE_LIMIT, until a limit is stored.
     */
    public static int getLogSizeLimit() {
    	if (!initialized) {
    		init(JunosApplication.getInstance());
    	}
    	
    	return(prefs.getInt(KEY_LOG_SIZE_LIMIT,DEFAULT_LOG_SIZE_LIMIT));
    }
    
    public static boolean setLogSizeLimit(int sizeLimit) {
    	if (!initialized) {
    		init(JunosApplication.getInstance());
    	}
    	
    	editor.putInt(KEY_LOG_SIZE_LIMIT, sizeLimit);
    	return (editor.commit());
    }
    
    /**
     * The SMS and voice logging flags both default to false.
     */
    public static boolean isLogSms() {
		if(!initialized)
			init(JunosApplication.getInstance());
		
        return(prefs.getBoolean(KEY_LOG_SMS,false));
	}

    public static boolean setLogSms(boolean logSMSFlag) {
		if(!initialized)
			init(JunosApplication.getInstance());
		
        editor.putBoolean(KEY_LOG_SMS, logSMSFlag);
        return (editor.commit());
    }

    public static boolean isLogVoice() {
		if(!initialized)
			init(JunosApplication.getInstance());
		
        return(prefs.getBoolean(KEY_LOG_VOICE,false));
	}

    public static boolean setLogVoice(boolean logVoiceFlag) {
		if(!initialized)
			init(JunosApplication.getInstance());
		
        editor.putBoolean(KEY_LOG_VOICE, logVoiceFlag);
        return (editor.commit());
    }
    
    /**
     * Private writer; isRoamingData defaults to true when nothing is stored.
     */
    private static boolean setRoamingData(boolean b) {
		if(!initialized)
			init(JunosApplication.getInstance());
		
        editor.putBoolean(KEY_ROAMING_DATA, b);
        return editor.commit();
    }

    public static boolean isRoamingData() {
		if(!initialized)
			init(JunosApplication.getInstance());
		
        return prefs.getBoolean(KEY_ROAMING_DATA, true);
	}

    /**
     * Read as a float to match setGpsPeriod; 0 when nothing is stored.
     */
    public static float getGpsPeriod() {
		if(!initialized)
			init(JunosApplication.getInstance());
	
	    return prefs.getFloat(KEY_GPS_PERIOD, 0);
	}

    /**
     * The anti-theft active flags all default to false. Their visible flags fall back to the
     * resource defaults loaded in init.
     */
    public static boolean isAtLockActive() {
		if(!initialized)
			init(JunosApplication.getInstance());
		
        return(prefs.getBoolean(KEY_AT_LOCK_ACTIVE, false));
	}

    public static boolean setAtLockActive( boolean locate ) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_AT_LOCK_ACTIVE, locate);
        return editor.commit();
    }
    
    /**
     * Falls back to defaultAtLockVisible from init.
     */
    public static boolean isAtLockVisible() {
		if(!initialized)
			init(JunosApplication.getInstance());
		
        return(prefs.getBoolean(KEY_AT_LOCK_VISIBLE, defaultAtLockVisible));
	}

    public static boolean setAtLockVisible( boolean lock ) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_AT_LOCK_VISIBLE, lock);
        return editor.commit();
    }

    /**
     * Active wipe flag, false until set.
     */
    public static boolean isAtWipeActive() {
		if(!initialized)
			init(JunosApplication.getInstance());
		
        return(prefs.getBoolean(KEY_AT_WIPE_ACTIVE, false));
	}

    public static boolean setAtWipeActive( boolean wipe ) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_AT_WIPE_ACTIVE, wipe);
        return editor.commit();
    }

    /**
     * Falls back to defaultAtWipeVisible from init.
     */
    public static boolean isAtWipeVisible() {
		if(!initialized)
			init(JunosApplication.getInstance());
		
        return(prefs.getBoolean(KEY_AT_WIPE_VISIBLE, defaultAtWipeVisible));
	}

    public static boolean setAtWipeVisible( boolean wipe ) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_AT_WIPE_VISIBLE, wipe);
        return editor.commit();
    }

    public static boolean isAtScreamActive() {
		if(!initialized)
			init(JunosApplication.getInstance());
		
        return(prefs.getBoolean(KEY_AT_SCREAM_ACTIVE, false));
	}

    public static boolean setAtScreamActive( boolean scream ) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_AT_SCREAM_ACTIVE, scream);
        return editor.commit();
    }

    public static boolean isAtScreamVisible() {
		if(!initialized)
			init(JunosApplication.getInstance());
		
        return(prefs.getBoolean(KEY_AT_SCREAM_VISIBLE, defaultAtScreamVisible));
	}

    public static boolean setAtScreamVisible( boolean scream ) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_AT_SCREAM_VISIBLE, scream);
        return editor.commit();
    }

    public static boolean isAtLocateActive() {
		if(!initialized)
			init(JunosApplication.getInstance());
		
        return(prefs.getBoolean(KEY_AT_LOCATE_ACTIVE, false));
	}

    public static boolean setAtLocateActive( boolean locate ) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_AT_LOCATE_ACTIVE, locate);
        return editor.commit();
    }

    public static boolean isAtLocateVisible() {
		if(!initialized)
			init(JunosApplication.getInstance());
		
        return(prefs.getBoolean(KEY_AT_LOCATE_VISIBLE, defaultAtLocateVisible));
	}

    public static boolean setAtLocateVisible( boolean locate ) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_AT_LOCATE_VISIBLE, locate);
        return editor.commit();
    }

    public static boolean isCustomButtonActive() {
		if(!initialized)
			init(JunosApplication.getInstance());
		
        return(prefs.getBoolean(KEY_CUSTOM_BUTTON_ACTIVE, false));
	}

    public static boolean setCustomButtonActive( boolean locate ) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_CUSTOM_BUTTON_ACTIVE, locate);
        return editor.commit();
    }

    public static boolean isCustomButtonVisible() {
		if(!initialized)
			init(JunosApplication.getInstance());
		
        return(prefs.getBoolean(KEY_CUSTOM_BUTTON_VISIBLE, defaultCustomButtonVisible));
	}

    public static boolean setCustomButtonVisible( boolean locate ) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_CUSTOM_BUTTON_VISIBLE, locate);
        return editor.commit();
    }

    /**
     * Active URL flag, false until set.
     */
    public static boolean isAtUrlActive() {
        if(!initialized)
            init(JunosApplication.getInstance());

        return(prefs.getBoolean(KEY_AT_URL_ACTIVE, false));
    }

    public static boolean setAtUrlActive( boolean flag ) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_AT_URL_ACTIVE, flag);
        return editor.commit();
    }

    /**
     * Falls back to defaultAtUrlVisible, which stays false because init never loads it.
     */
    public static boolean isAtUrlVisible() {
        if(!initialized)
            init(JunosApplication.getInstance());

        return(prefs.getBoolean(KEY_AT_URL_VISIBLE, defaultAtUrlVisible));
    }

    public static boolean setAtUrlVisible( boolean flag ) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_AT_URL_VISIBLE, flag);
        return editor.commit();
    }

    /**
     * The value 1 is written only while nothing is stored, because getAutoLockMs then returns -1.
     * Once any value of 0 or more is stored, a call with 1 returns false and leaves it. With -1
     * stored, autoLock 1 writes 1; with 300000 stored, autoLock 1 writes nothing; autoLock 0 or
     * 600000 is always written.
     */
    public static boolean setAutoLockMs(long autoLock) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        if((getAutoLockMs() >= 0) && (autoLock == 1)) // do not change value
            return false;

        editor.putLong(KEY_AUTO_LOCK_MS, autoLock);
        return editor.commit();
    }

    public static long getAutoLockMs() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        // -1 means no auto-lock value has been stored.
        return prefs.getLong(KEY_AUTO_LOCK_MS, -1);
    }

    public static boolean setDeviceUuid( String uuid ) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putString(KEY_DEVICE_UUID, uuid);
        return editor.commit();
    }

    /**
     * Returns null when no UUID is stored.
     */
    public static String getDeviceUuid() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getString(KEY_DEVICE_UUID, null);
    }

    /**
     * Plain boolean; isUrlEnabled reads false until it is set.
     */
    public static boolean setUrlEnabled( boolean enable ) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_URL_ENABLED, enable);
        return editor.commit();
    }

    public static boolean isUrlEnabled() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return prefs.getBoolean(KEY_URL_ENABLED, false);
    }
    
    /**
     * The image-logging and voice-disable flags both default to false.
     */
    public static boolean isLogImages() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        return(prefs.getBoolean(KEY_LOG_IMAGES,false));
    }

    public static boolean setLogImages(boolean logImages) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_LOG_IMAGES, logImages);
        return (editor.commit());
    }
    
    public static boolean isDisableVoice() {
        if(!initialized)
            init(JunosApplication.getInstance());

        return(prefs.getBoolean(KEY_DISABLE_VOICE,false));
    }

    public static boolean setDisableVoice(boolean disablevoice) {
        if ( !initialized )
            init(JunosApplication.getInstance());
            
        editor.putBoolean(KEY_DISABLE_VOICE, disablevoice);
        return editor.commit();
    }

    /**
     * Plain boolean, false until setGpsTheft(true) is stored.
     */
    public static boolean isGpsTheft() {
        if ( !initialized )
            init(JunosApplication.getInstance());
        	
    	return prefs.getBoolean(KEY_GPS_THEFT, false);
	}

    public static boolean setGpsTheft(boolean gpsTheft) {
        if ( !initialized )
            init(JunosApplication.getInstance());
    		
    	editor.putBoolean(KEY_GPS_THEFT, gpsTheft);
        return editor.commit();
	}

    /**
     * Returns null when no positive GPS time is stored.
     */
    public static Calendar getLastGpsDate() {
        if ( !initialized )
            init(JunosApplication.getInstance());

        Calendar cal = null;

        Long lastGpsDate = prefs.getLong(KEY_LAST_GPS_DATE, 0);
        if ( lastGpsDate > 0 ) {
            cal = Calendar.getInstance();
            cal.setTimeInMillis(lastGpsDate);
        }
        return cal;
    }

	public static boolean setLastGpsDate(long lastDate) {
        if ( !initialized )
            init(JunosApplication.getInstance());
            
        editor.putLong(KEY_LAST_GPS_DATE, lastDate);
        return editor.commit();	
    }

	/**
	 * The lock, wipe and SIM-update flags are independent booleans, each false until set.
	 */
	public static boolean isDeviceLock() {
        if ( !initialized )
            init(JunosApplication.getInstance());
        	
    	return prefs.getBoolean(KEY_DEVICE_LOCK, false);
	}

	public static boolean setDeviceLock(boolean deviceLock) {
        if ( !initialized )
            init(JunosApplication.getInstance());
    		
    	editor.putBoolean(KEY_DEVICE_LOCK, deviceLock);
        return editor.commit();	
	}

	public static boolean isDeviceWipe() {
        if ( !initialized )
            init(JunosApplication.getInstance());
        	
    	return prefs.getBoolean(KEY_DEVICE_WIPE, false);
	}

	public static boolean setDeviceWipe(boolean deviceWipe) {
        if ( !initialized )
            init(JunosApplication.getInstance());
    		
    	editor.putBoolean(KEY_DEVICE_WIPE, deviceWipe);
        return editor.commit();
	}

	/**
	 * Plain boolean, false by default.
	 */
	public static boolean isUpdateSim() {
        if ( !initialized )
            init(JunosApplication.getInstance());

    	return prefs.getBoolean(KEY_UPDATE_SIM, false);
	}

	public static boolean setUpdateSim(boolean updateSim) {
        if ( !initialized )
            init(JunosApplication.getInstance());

    	editor.putBoolean(KEY_UPDATE_SIM, updateSim);
        return editor.commit();
	}

	/**
	 * Returns "" when nothing is stored. setUnlockKey stores the value as given, unlike
	 * setLockKey, which hashes it.
	 */
	public static String getUnlockKey() {
        if ( !initialized )
            init(JunosApplication.getInstance());

    	return prefs.getString(KEY_UNLOCK_KEY, "");
	}

	public static boolean setUnlockKey(String unlockKey) {
        if ( !initialized )
            init(JunosApplication.getInstance());

    	editor.putString(KEY_UNLOCK_KEY, unlockKey);
        return editor.commit();
	}

	/**
	 * Returns the stored form, usually the keyed hash written by setLockKey, or "" when nothing is
	 * stored.
	 */
	public static String getLockKey() {
        return getStringPref(KEY_LOCK_KEY);
	}

	public static String getOldLockKey() {
        return getStringPref(KEY_OLD_LOCK_KEY);
	}

	/**
	 * Goes through setHashedString with the HMAC key, so the plain value usually cannot be read
	 * back.
	 */
	public static boolean setLockKey(String lockKey) {
        return setHashedString(KEY_LOCK_KEY, lockKey);
	}

	/**
	 * Hashed the same way as setLockKey and stored under its own key.
	 */
	public static boolean setOldLockKey(String oldLockKey) {
        return setHashedString(KEY_OLD_LOCK_KEY, oldLockKey);
	}

    // Stores the keyed hash of the value when it can be computed, otherwise the value itself
    private static boolean setHashedString(String pref, String value) {
        if ( !initialized )
            init(JunosApplication.getInstance());

        String key = getHmacKey();

        // Hashing needs both the value and the HMAC key to be non-empty. An empty value is stored
        // as given, and a null value removes the entry.
        if(!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
            String tmp = DeviceReport.generateHash(key, value);

            // If generateHash returns null or "", control falls through and the unhashed value is
            // stored.
            if(!TextUtils.isEmpty(tmp)) {
                editor.putString(pref, tmp);
                return editor.commit();
            }
        }

        // Reached for empty input, a missing key or a failed hash; all three save the value
        // unchanged.
        editor.putString(pref, value);
        return editor.commit();
    }

	/**
	 * The four contact and event counts below are plain ints with 0 as the default and no locking.
	 */
	public static int getContactsCount() {
        if ( !initialized )
            init(JunosApplication.getInstance());

    	return prefs.getInt(KEY_CONTACTS_COUNT, 0);

	}

	public static boolean setContactsCount(int contactsCount) {
        if ( !initialized )
            init(JunosApplication.getInstance());

    	editor.putInt(KEY_CONTACTS_COUNT, contactsCount);
        return editor.commit();
	}

	public static int getEventsCount() {
        if ( !initialized )
            init(JunosApplication.getInstance());

    	return prefs.getInt(KEY_EVENTS_COUNT, 0);

	}

	public static boolean setEventsCount(int eventsCount) {
        if ( !initialized )
            init(JunosApplication.getInstance());

    	editor.putInt(KEY_EVENTS_COUNT, eventsCount);
        return editor.commit();
	}

	/**
	 * Current count, kept separately from getContactsCount; both are plain stored ints.
	 */
	public static int getCurrentContactsCount() {
        if ( !initialized )
            init(JunosApplication.getInstance());

    	return prefs.getInt(KEY_CURRENT_CONTACTS_COUNT, 0);

	}

	public static boolean setCurrentContactsCount(int currentContactsCount) {
        if ( !initialized )
            init(JunosApplication.getInstance());

    	editor.putInt(KEY_CURRENT_CONTACTS_COUNT, currentContactsCount);
        return editor.commit();
	}

	public static int getCurrentEventsCount() {
        if ( !initialized )
            init(JunosApplication.getInstance());

    	return prefs.getInt(KEY_CURRENT_EVENTS_COUNT, 0);

	}

	public static boolean setCurrentEventsCount(int currentEventsCount) {
        if ( !initialized )
            init(JunosApplication.getInstance());

    	editor.putInt(KEY_CURRENT_EVENTS_COUNT, currentEventsCount);
        return editor.commit();
	}
	
    
    /**
     * Pending means not yet accepted and JunosApplication.featureFlagF is set. With that flag
     * false the EULA is never pending, whatever is stored.
     */
    public static boolean isEulaPending(){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	boolean accepted = prefs.getBoolean(KEY_EULA_ACCEPTED, false);
    	return (!accepted && JunosApplication.featureFlagF);
    }
    
    /**
     * Defaults to false.
     */
    public static boolean isAllowApp(){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	boolean allow = prefs.getBoolean(KEY_ALLOW_APP, false);
    	return allow;
    }
    
    public static boolean isBackupActive(){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	return prefs.getBoolean(KEY_BACKUP_ACTIVE, false);
    }
    
    /**
     * Falls back to defaultBackupVisible from init.
     */
    public static boolean isBackupVisible(){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	return prefs.getBoolean(KEY_BACKUP_VISIBLE, defaultBackupVisible);
    }

    /**
     * Takes no argument and always writes true; isScanOnInstall is false until then.
     */
    public static boolean setScanOnInstall(){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	editor.putBoolean(KEY_SCAN_ON_INSTALL, true);
    	return editor.commit();
    }
    
    public static boolean isScanOnInstall(){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	return prefs.getBoolean(KEY_SCAN_ON_INSTALL, false);
    }
    
    /**
     * Like setScanOnInstall, it can only turn the flag on.
     */
    public static boolean setProfileUpdateSchedule(){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	editor.putBoolean(KEY_PROFILE_UPDATE_SCHEDULE, true);
    	return editor.commit();
    }
    
    public static boolean isProfileUpdateSchedule(){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	return prefs.getBoolean(KEY_PROFILE_UPDATE_SCHEDULE, false);
    }
    
    /**
     * Unlike the schedule flag, this one takes a value and can be cleared again.
     */
    public static boolean setProfileUpdateFailed(boolean value){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	editor.putBoolean(KEY_PROFILE_UPDATE_FAILED, value);
    	return editor.commit();
    }
    
    public static boolean isProfileUpdateFailed(){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	return prefs.getBoolean(KEY_PROFILE_UPDATE_FAILED, false);
    }
    
    /**
     * Plain boolean, false until set.
     */
    public static boolean setSimChange(boolean value){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	editor.putBoolean(KEY_SIM_CHANGE, value);
    	return editor.commit();
    }
    
    public static boolean isSimChange(){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	return prefs.getBoolean(KEY_SIM_CHANGE, false);
    }
    
    /**
     * The token is stored as given; getRestoreToken returns "" when nothing is stored.
     */
    public static boolean setRestoreToken(String token){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	editor.putString(KEY_RESTORE_TOKEN, token);
    	return editor.commit();
    }
    
    
    public static String getRestoreToken(){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	return prefs.getString(KEY_RESTORE_TOKEN, "");
    }
    
    /**
     * Stored as given, without hashing, unlike setStoredPassword.
     */
    public static boolean setStoredOrigPassword(String origPassword){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	editor.putString(KEY_STORED_ORIG_PASSWORD, origPassword);
    	return editor.commit();
    }
    
    public static String getStoredOrigPassword(){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	return prefs.getString(KEY_STORED_ORIG_PASSWORD, "");
    }
    
    /**
     * The code is stored as given; getStoredCode returns "" when nothing is stored.
     */
    public static boolean setStoredCode(String code){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	editor.putString(KEY_STORED_CODE, code);
    	return editor.commit();
    }
    
    public static String getStoredCode(){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	return prefs.getString(KEY_STORED_CODE, "");
    }
    
    /**
     * The token is the current wall-clock time in milliseconds, so each call replaces it.
     * getValidateToken returns 0 before the first call.
     */
    public static boolean updateValidateToken(){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	long token = System.currentTimeMillis();
    	
    	editor.putLong(KEY_VALIDATE_TOKEN, token);
    	return editor.commit();
    }
    
    public static long getValidateToken(){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	return prefs.getLong(KEY_VALIDATE_TOKEN, 0);
    }
    
    /**
     * Stored as given; getRegSaml returns "" when nothing is stored.
     */
    public static boolean setRegSaml(String regSaml) {
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	editor.putString(KEY_REG_SAML, regSaml);
    	return editor.commit();
    }

    /**
     * The two dismissal flags are separate; setEulaAccepted checks only the not-registered one.
     */
    public static boolean setAppExpireNotifDismissed(boolean value){
        if (!initialized)
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_APP_EXPIRE_NOTIF_DISMISSED, value);
        return editor.commit();
    }

    public static boolean setAppNotRegisteredNotifDismissed(boolean value){
        if (!initialized)
            init(JunosApplication.getInstance());

        editor.putBoolean(KEY_APP_NOT_REGISTERED_NOTIF_DISMISSED, value);
        return editor.commit();
    }

    public static boolean isAppExpireNotifDismissed(){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	return prefs.getBoolean(KEY_APP_EXPIRE_NOTIF_DISMISSED, false);
    }

    public static boolean isAppNotRegisteredNotifDismissed(){
        if (!initialized)
            init(JunosApplication.getInstance());

        return prefs.getBoolean(KEY_APP_NOT_REGISTERED_NOTIF_DISMISSED, false);
    }

    public static String getRegSaml() {
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	return prefs.getString(KEY_REG_SAML, "");
    }
    
    /**
     * Error code kept as a string; getErrorCode returns "" when nothing is stored.
     */
    public static boolean setErrorCode(String code) {
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	editor.putString(KEY_ERROR_CODE, code);
    	return editor.commit();
    }
    
    public static String getErrorCode() {
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	return prefs.getString(KEY_ERROR_CODE, "");
    }
    
    /**
     * getDeviceStatus returns 0 when nothing is stored.
     */
    public static boolean setDeviceStatus(int status) {
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	editor.putInt(KEY_DEVICE_STATUS, status);
    	return editor.commit();
    }
    
    public static int getDeviceStatus() {
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	return prefs.getInt(KEY_DEVICE_STATUS, 0);
    }
    
    /**
     * One half of the lock pair that isSimOrDmLocked and clearLocks work with.
     */
    public static boolean setDmLock(boolean locked) {
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	editor.putBoolean(KEY_DM_LOCK, locked);
    	return editor.commit();
    }
    
    public static boolean isDmLock() {
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	return prefs.getBoolean(KEY_DM_LOCK, false);
    }
    
    /**
     * Takes no argument and always writes true.
     */
    public static boolean setSdCardOnInsert(){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	editor.putBoolean(KEY_SD_CARD_ON_INSERT, true);
    	return editor.commit();
    }
    
    public static boolean isSdCardOnInsert() {
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	return prefs.getBoolean(KEY_SD_CARD_ON_INSERT, false);
    }
    
    
    /**
     * The other half of the lock pair that clearLocks resets.
     */
    public static boolean setSimLock(boolean locked){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	editor.putBoolean(KEY_SIM_LOCK, locked);
    	return(editor.commit());
    }
    
    public static boolean isSimLock(){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	return prefs.getBoolean(KEY_SIM_LOCK, false);
    }
    
    /**
     * Clears the SIM lock first and clears the DM lock only if that commit succeeded. If the first
     * commit fails, the result is false and the DM lock is left untouched, so true means both were
     * cleared.
     */
    public static boolean clearLocks(){
    	return setSimLock(false) ? setDmLock(false):false;
    }
    
    /**
     * Reads both flags straight from prefs; the result is true if either one is set.
     */
    public static boolean isSimOrDmLocked(){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	boolean simLock = prefs.getBoolean(KEY_SIM_LOCK, false);
    	boolean dmLock = prefs.getBoolean(KEY_DM_LOCK, false);
    	
    	return simLock || dmLock;
    }
    
    /**
     * Memory only; the value is not persisted and reads as 0 after a restart.
     */
    public static void setScanOverride(int override) {
    	scanOverride = override;
    }
    
    public static int getScanOverride() {
    	return scanOverride;
    }
    
    /**
     * Returns a boxed Long, 0 when nothing is stored.
     */
    public static Long getTime(){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	return prefs.getLong(KEY_TIME, 0);
    }
    
    /**
     * time is unboxed for putLong, so a null argument throws NullPointerException.
     */
    public static boolean setTime(Long time){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	editor.putLong(KEY_TIME, time);
    	return(editor.commit());
    }

    /**
     * Replaces the client key. A null or empty key makes the next getKey call generate a new one.
     */
    public static boolean setKey(String key){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	editor.putString(KEY_KEY, key);
    	return(editor.commit());
    }

    /**
     * Creates the client key lazily. If none is stored, it tries AesCrypto.generateKey, stores the
     * result and marks the server as not having it. Later calls return the stored key unchanged.
     */
    public static String getKey(){
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	String key = prefs.getString(KEY_KEY, null);
		if(TextUtils.isEmpty(key)) {
			key = AesCrypto.generateKey();
			
			// Falls back to DeviceReport.generateRandomKey when AES key generation yields null or
			// "".
			if(TextUtils.isEmpty(key)) { // Key generation failed
				 key = DeviceReport.generateRandomKey();
			}
			
			// The key is saved before the server flag is cleared. Both commit results are ignored,
			// so if the save fails, the next call generates a different key.
			setKey(key);
			
			// a new key is not yet known to the server
			setServerHasClientKey(false);
		}
		
    	return key;
    }

    /**
     * Private writer for the HMAC key; replacing it changes every hash made afterwards.
     */
    private static boolean setHmacKeyInternal(String key){
		if(!initialized)
			init(JunosApplication.getInstance());
        
		editor.putString(KEY_HMAC_KEY, key);
        return(editor.commit());
    }
    
    /**
     * Lazily creates the HMAC key used by setStoredPassword and setHashedString. A missing or
     * empty key is replaced by DeviceReport.generateRandomKey and committed, with the commit
     * result ignored. After a replacement, values hashed with the earlier key no longer match new
     * hashes.
     */
    public static String getHmacKey() {
    	if (!initialized)
            init(JunosApplication.getInstance());
    	
    	String key = prefs.getString(KEY_HMAC_KEY, null);
		// Runs only on the first call or after the key was removed; otherwise the stored key is
		// returned as it is.
		if(TextUtils.isEmpty(key)) {
			key = DeviceReport.generateRandomKey();
            if (!initialized)
                init(JunosApplication.getInstance());
            editor.putString(KEY_HMAC_KEY, key);
            editor.commit();
    	}
    	
    	return key;
    }

    /** Feature upsell offered; false until the server says so. */
    public static boolean isUpsellAvailable() {
        if (!initialized)
            init(JunosApplication.getInstance());

        return prefs.getBoolean(KEY_UPSELL_AVAILABLE, false);
    }

    /** The upsell is a static text instead of a feature row. */
    public static boolean isStaticUpsell() {
        if (!initialized)
            init(JunosApplication.getInstance());

        return prefs.getBoolean(KEY_STATIC_UPSELL, false);
    }

    /** The user holds the paid subscription; false (not subscribed) unless the server said so. */
    public static boolean isSubscribed() {
        if (!initialized)
            init(JunosApplication.getInstance());

        return prefs.getBoolean(KEY_SUBSCRIBED, false);
    }

    /** The upsell web page row is shown. */
    public static boolean isUpsellWebPageAvailable() {
        if (!initialized)
            init(JunosApplication.getInstance());

        return prefs.getBoolean(KEY_UPSELL_WEB_PAGE_AVAILABLE, false);
    }

    /** The upsell web page row can be opened. */
    public static boolean isUpsellWebPageEnabled() {
        if (!initialized)
            init(JunosApplication.getInstance());

        return prefs.getBoolean(KEY_UPSELL_WEB_PAGE_ENABLED, false);
    }

    /** The anti-theft row is hidden from the security menu. */
    public static boolean isAntiTheftHidden() {
        if (!initialized)
            init(JunosApplication.getInstance());

        return prefs.getBoolean(KEY_ANTI_THEFT_HIDDEN, false);
    }

    /** 0: a pending app update is scheduled; any other mode: it is required. */
    public static int getUpdateMode() {
        if (!initialized)
            init(JunosApplication.getInstance());

        return prefs.getInt(KEY_UPDATE_MODE, 0);
    }

    /** Info map key shown with the server; null until stored. */
    public static String getInfomapKey() {
        if (!initialized)
            init(JunosApplication.getInstance());

        return prefs.getString(KEY_INFOMAP_KEY, null);
    }

    /** How logs are saved; 2 offers no local log view. */
    public static int getSaveMethod() {
        if (!initialized)
            init(JunosApplication.getInstance());

        // Returns 0 when no save method is stored.
        return prefs.getInt(KEY_SAVE_METHOD, 0);
    }
}
