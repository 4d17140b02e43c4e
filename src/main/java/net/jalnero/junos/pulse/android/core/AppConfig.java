package net.jalnero.junos.pulse.android.core;

import android.content.Context;
import android.text.TextUtils;

/**
 * Holds received configuration values that applyToPreferences copies into PreferenceStore. Several
 * fields feed setters with different names, so the mapping is given by the calls, not by the field
 * names.
 */
public final class AppConfig
{
    public boolean enabled;

    public float scaleFactor;

    public int accountType;
    public int sessionTimeout;
    public int displayMode;
    public int serverVersion;
    public int loginType;

    public boolean rememberLogin;
    public boolean useSsl;
    public boolean cryptoEnabled;
    public boolean splitTunnel;
    public boolean notifyOnChange;
    public boolean splitTunneling;

    public String username;
    public String phoneNumber;
    public String fallbackUrl;
    public String profileName;
    public String gatewayUrl;
    public String serverAddress;
    public boolean showNotification;
    public boolean showStatusBar;
    public boolean notifyOnDisconnect;
    public boolean tunnelAll;
    public boolean trustAllCerts;
    public boolean allowBackup;
    public boolean allowSync;

    public boolean allowPasswordSave;
    public boolean rememberCredentials;

    public boolean hideSettings;
    public boolean lockScreen;

    public boolean debugMode;
    public boolean ssoEnabled;

    public boolean logEnabled;

    public boolean vpnEnabled;
    public boolean autoConnect;

    public boolean reconnectOnBoot;
    public boolean requireEncryption;

    public boolean wipeOnLock;
    public boolean managedDevice;

    public boolean lockOnExit;
    public boolean autoUpdate;

    public boolean smsNotify;
    public boolean strictMode;
    public boolean checkRevocation;

    public int timeoutSeconds;
    public int retryCount;
    public int pollInterval;

    public boolean requireCertificate;
    public boolean useProxy;

    public int keepAliveInterval;
    public int failedTryLimit;
    public int maxSessions;
    public int port;

    public boolean autoLaunch;
    public String registrationId;

    // Filled by http.ConfigXmlHandler from the server profile.
    public boolean archiveScanning;
    public boolean mediaFileSkipping;
    public boolean virusguardVisible;
    public boolean cbActive;
    public boolean cbVisible;
    public boolean lockVisible;
    public boolean wipeActive;
    public boolean wipeVisible;
    public boolean ldActive;
    public boolean ldVisible;
    public boolean simpleValue;
    public boolean alphaNumeric;
    public boolean verboseLogging;
    public String gcmSenderId;
    public String realmName;
    public int failedTries;

    public final void applyToPreferences(Context context)
    {
    	// Must run before any PreferenceStore getter or setter below.
    	PreferenceStore.init(context);

        int scanOverride = PreferenceStore.getScanOverride();
        // When the scan override is 2 or 3, the settings in this block keep their stored values.
        // Everything after the block applies regardless.
        if (scanOverride != 2 && scanOverride != 3) {
            PreferenceStore.setMonitorEnabled(this.enabled);

            PreferenceStore.setLogSizeLimit(this.accountType);
            PreferenceStore.setLogEventLimit(this.sessionTimeout);
            PreferenceStore.setLogSms(this.rememberLogin);
            PreferenceStore.setLogVoice(this.useSsl);
            PreferenceStore.setLogImages(this.splitTunnel);
            PreferenceStore.setDisableVoice(this.notifyOnChange);

            PreferenceStore.setGpsPeriod(this.scaleFactor);
        }

        PreferenceStore.setMonitorVisible(this.cryptoEnabled);

        PreferenceStore.setExpirationFromString(this.username);

        PreferenceStore.setMalwarePeriod(this.loginType);

        // A schedule already set by profile takes precedence, so this value is not applied.
        if (!PreferenceStore.isProfileUpdateSchedule()) {
            PreferenceStore.setAutoUpdatePeriod(this.displayMode);
        }

        PreferenceStore.setUiMode(this.serverVersion);

        // Values 1 and 2 also remove notification id 2.
        if (this.serverVersion == 1 || this.serverVersion == 2)
        {
            PulseNotifications.removeNotification(context, 2);
        }

        PreferenceStore.setDeviceUuid(this.profileName);

    	// Null or empty leaves both the icon setting and the notification option as stored.
    	if (!TextUtils.isEmpty(this.gatewayUrl))
    	{
            PreferenceStore.setAppIconSetting(this.gatewayUrl);
    		PulseNotifications.setNotificationOption(context, this.gatewayUrl, false);
    	}

        PreferenceStore.setDeviceLock(this.notifyOnDisconnect);
        PreferenceStore.setUpdateSim(this.tunnelAll);

        // Saves current sim card id
        if (!PreferenceStore.isSimChange()) {
            // Written only while no SIM change is flagged, so the earlier value is kept while a
            // change is pending.
            PreferenceStore.setStoredImsi(DeviceReport.getImsi(context));
        }

        // Only non-empty, all-digit values that differ from the stored one are written. For
        // example, "+123" is rejected because of the '+'.
        if (!TextUtils.isEmpty(this.phoneNumber) && TextUtils.isDigitsOnly(this.phoneNumber) &&
            !this.phoneNumber.equals(PreferenceStore.getStoredMsisdn()))
            PreferenceStore.setStoredMsisdn(this.phoneNumber);

        PreferenceStore.setDeviceWipe(this.splitTunneling);

        PreferenceStore.setAtUrlActive(this.allowPasswordSave);
        PreferenceStore.setAtUrlVisible(this.rememberCredentials);
        PreferenceStore.setBackupActive(this.hideSettings);
        PreferenceStore.setBackupVisible(this.lockScreen);
        PreferenceStore.setAtLockActive(this.debugMode);
        PreferenceStore.setAtLockVisible(this.ssoEnabled);
        PreferenceStore.setAtWipeActive(this.logEnabled);
        PreferenceStore.setAtWipeVisible(this.vpnEnabled);
        PreferenceStore.setAtScreamActive(this.autoConnect);
        PreferenceStore.setAtScreamVisible(this.reconnectOnBoot);
        PreferenceStore.setAtLocateActive(this.requireEncryption);
        PreferenceStore.setAtLocateVisible(this.trustAllCerts);
        PreferenceStore.setCustomButtonActive(this.allowBackup);
        PreferenceStore.setCustomButtonVisible(this.allowSync);

        PreferenceStore.setVirusguardEnabled(this.wipeOnLock);
        PreferenceStore.setVgLock(this.managedDevice);

        // A managed device always takes this value. Otherwise it is applied only when the
        // on-insert setting is off.
        if (this.managedDevice || !PreferenceStore.isSdCardOnInsert()) {
            PreferenceStore.setScanCard(this.lockOnExit);
        }

        if (this.managedDevice || !PreferenceStore.isScanOnInstall()) {
            PreferenceStore.setScanFile(this.autoUpdate);
        }

        PreferenceStore.setScanArchive(this.smsNotify);
        PreferenceStore.setScanMedia(this.strictMode);
        PreferenceStore.setVirusguardVisible(this.checkRevocation);

        PreferenceStore.setGcmSender(this.serverAddress);
        PreferenceStore.setRequireEncryption(this.showNotification);
        PreferenceStore.setRequirePasscode(this.showStatusBar);
        PreferenceStore.setPpSimpleValue(this.useProxy);
        PreferenceStore.setPpAlphaNumeric(this.requireCertificate);
        PreferenceStore.setPpAutoLock(this.timeoutSeconds);
        PreferenceStore.setPpCodeLength(this.retryCount);
        PreferenceStore.setPpComplexChars(this.pollInterval);
        PreferenceStore.setPpCodeAge(this.maxSessions);
        PreferenceStore.setPpCodeHistory(this.port);
        PreferenceStore.setPpGracePeriod(this.keepAliveInterval);
        PreferenceStore.setPpFailedTry(this.failedTryLimit);

        // Enforced only after every value is stored, so the policies see the new settings.
        // Compliance status is posted last.
        LockManager.enforcePasswordPolicy(context, true);
        LockManager.enforceStorageEncryptionPolicy(context, true);

        LockManager.postPolicyComplianceStatus(context);

        // Null leaves the stored registration id untouched, but an empty string is still written.
        if (this.fallbackUrl != null)
        {
            PreferenceStore.setStoredRegistrationId(this.fallbackUrl);
        }
    }
}
