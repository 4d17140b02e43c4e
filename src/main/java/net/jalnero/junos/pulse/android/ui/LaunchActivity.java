/*
 * Runs at app start: it initializes PreferenceStore, records auto-registration extras and the
 * launch extras from the intent, and on the first creation in the process chooses how to start
 * RemoteService depending on whether the app or OS version changed since the stored values. That
 * first pass then schedules a LaunchTimerTask after DELAY_MS; later creations in the same process
 * call proceedToNextScreen at once. proceedToNextScreen opens EulaActivity when the EULA is
 * pending, otherwise applies any pending auto-registration URL and opens HomeActivity, passing the
 * saved extras to either. The static isFirstLaunch flag is shared by every instance in the
 * process, while the auto-register fields and launchExtras belong to one instance.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Timer;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.receiver.AutoRegRetryReceiver;
import net.jalnero.junos.pulse.android.service.RemoteService;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.core.VersionUtil;

/*
 * Launch activity: prepares the app state and then moves on to the EULA or home screen.
 */
public class LaunchActivity extends Activity {
    private final String className = getClass().getName();

    // 5 secs
    private static final int DELAY_MS = 5000;
    /**
     * Static, so it outlives a single activity instance; only a new process sets it back to true.
     */
    private static boolean isFirstLaunch = true;

    /**
     * Key of a boolean extra; only when it is true is the URL extra read and the auto-register
     * request marked pending.
     */
    private static String EXTRA_AUTO_REGISTER = "autoRegister";
    private static String EXTRA_AUTO_REGISTER_URL = "autoRegisterUrl";
    private static String EXTRA_AUTO_REGISTER_RETRY_NOW = "autoRegisterRetryNow";
    /**
     * Set by readAutoRegisterExtras and cleared by resetAutoRegister once proceedToNextScreen has
     * passed the home branch.
     */
    private boolean autoRegisterPending = false;
    private String pendingAutoRegisterUrl = null;
    /**
     * Copied onto the EULA or home intent; stays null when the launch intent had no extras, and
     * then nothing is copied.
     */
    private Bundle launchExtras = null;
    private Timer timer = null;

    // keep the launch extras to pass them on to the next screen
    private void storeExtras(Intent intent) {
        // Each call replaces the earlier bundle, so onNewIntent makes the latest intent's extras
        // win.
        launchExtras = intent.getExtras();
    }

    /**
     * This method compares the current app version with the one stored in the
     * pref store, and then stores the current version.
     * 
     * @return true if a stored version exists and differs from the current one
     */
    private boolean isAppUpdated() {

        // Letters are stripped before comparing, e.g. a resource value "5.0R3" becomes "5.03".
        String version = this.getString(R.string.version).replaceAll("[a-zA-Z]", "");
        String lastVersionNumber = PreferenceStore.getApplicationVersion();
        // The stored value is stripped the same way so both sides compare in one form; a null
        // stored value stays null.
        if (!TextUtils.isEmpty(lastVersionNumber)) {
            lastVersionNumber = lastVersionNumber.replaceAll("[a-zA-Z]", "");
        }

        boolean ret = false;
        // With no stored version, as on a first install, the result stays false; a
        // NumberFormatException from the comparison is logged and also leaves false.
        if (lastVersionNumber != null) {
            try {
                if (!VersionUtil.isSameString(version, lastVersionNumber)) {
                    ret = true;
                } else {
                    ret = false;
                }
            } catch (NumberFormatException nfe) {
                FileLogger.errorLog("app update check resulted in NumberFormatException. storedVersion = " + lastVersionNumber + ", currentVersion = " + version);
            }
        }

        // The current version is written on every call, so a second call in the same run would
        // report no update; onCreate calls it at most once per process.
        PreferenceStore.setApplicationVersion(version);
        return ret;

    }

    private void readAutoRegisterExtras(Intent intent) {
        // When the flag is absent or false, earlier pending values are kept rather than cleared.
        if (intent.getBooleanExtra(EXTRA_AUTO_REGISTER, false)) {
            autoRegisterPending = true;
            pendingAutoRegisterUrl = intent.getStringExtra(EXTRA_AUTO_REGISTER_URL);
        }
    }

    /**
     * This method checks with the pref store for the OS version number.
     *
     * @return true if a stored OS version exists and differs from the current one
     */
    private static boolean isOsUpdated() {

        String version = Build.VERSION.RELEASE;
        String lastVersionNumber = PreferenceStore.getOsVersion();

        boolean ret = false;
        // Unlike isAppUpdated, this method never writes the current OS version back.
        if (lastVersionNumber != null) {
            try {
                if (!VersionUtil.isSameString(version, lastVersionNumber)) {
                    ret = true;
                }
            } catch (NumberFormatException nfe) {
                FileLogger.errorLog("device OS update check resulted in NumberFormatException. storedVersion = " + lastVersionNumber + ", currentVersion = " + version);
            }
        }

        return ret;

    }

    private void clearSessionState() {
        if (PreferenceStore.isInAppUpdating()) {
            PreferenceStore.setLastUpdateDate(0);
            PreferenceStore.setAppUpdateUrl(null);
            PreferenceStore.setAppUpdateVersion(null);
        }

        if (PreferenceStore.isApplicationEnabled()) {
            PreferenceStore.setServerHasClientKey(false);

            // disconnect the VPN.
            Intent disconnectIntent = new Intent(this, RemoteService.class);
            disconnectIntent.setFlags(29);
            disconnectIntent.putExtra("action", 12);
            startService(disconnectIntent);

            restartRemoteService();
        }

        PreferenceStore.setEulaAccepted(false);
    }

    private void restartRemoteService() {
        // Device properties are stored before the service is asked to reinitialize.
        PreferenceStore.storeDeviceProperties();

        Intent reinit = new Intent(this, RemoteService.class);
        reinit.setFlags(29);
        // Same flags and action as the device-name restart at the end of onCreate.
        reinit.putExtra("action", 45);
        startService(reinit);
    }

    private void resetAutoRegister() {
        autoRegisterPending = false;
        pendingAutoRegisterUrl = null;
    }

    private void handlePendingAutoRegister() {
        if (!PreferenceStore.isApplicationEnabled()) {
            if (autoRegisterPending) {
                if (pendingAutoRegisterUrl == null) {
                    PreferenceStore.clearAutoRegistrationUrl();
                } else {
                    String currentRegistrationUrl = PreferenceStore.getAutoRegistrationUrl();
                    if (currentRegistrationUrl == null || !currentRegistrationUrl.equals(pendingAutoRegisterUrl)) {
                        // url has changed

                        PreferenceStore.setAutoRegistrationUrl(pendingAutoRegisterUrl);
                    }
                }
            }

            if (PreferenceStore.hasAutoRegistrationUrl() &&
                TextUtils.isEmpty(PreferenceStore.getWebRegistrationUrl())) {
                // User is unregistered, but has autoreg url
                PreferenceStore.resetRegistrationState();

                Intent retryIntent = new Intent(this, AutoRegRetryReceiver.class);
                sendBroadcast(retryIntent, getString(R.string.broadcast_permission));
            }
        }
        resetAutoRegister();
    }

    /*
     * Check if eula pending, if yes, then start eula screen, else, start home
     * screen
     */
    final void proceedToNextScreen() {
        // While the EULA is pending, the auto-register fields are neither applied nor reset.
        if (PreferenceStore.isEulaPending()) {
            Intent newIntent = new Intent(this, EulaActivity.class);
            if (launchExtras != null) {
                newIntent.putExtras(launchExtras);
            }
            startActivity(newIntent);
            finish();
        } else {
            // A pending auto-registration URL is applied only while the application is not
            // enabled.
            if (!PreferenceStore.isApplicationEnabled()) {
                if (autoRegisterPending) {
                    // A pending request with no URL clears the stored auto-registration URL; one
                    // with a URL stores it only if it differs from the stored one.
                    if (pendingAutoRegisterUrl == null) {
                        PreferenceStore.clearAutoRegistrationUrl();
                    } else {
                        String currentRegistrationUrl = PreferenceStore.getAutoRegistrationUrl();
                        if (currentRegistrationUrl == null || !currentRegistrationUrl.equals(pendingAutoRegisterUrl)) {
                            // url has changed

                            PreferenceStore.setAutoRegistrationUrl(pendingAutoRegisterUrl);
                        }
                    }
                }

                // An auto-registration URL with no web registration URL resets registration state
                // and broadcasts to AutoRegRetryReceiver.
                if (PreferenceStore.hasAutoRegistrationUrl() &&
                    TextUtils.isEmpty(PreferenceStore.getWebRegistrationUrl())) {
                    // User is unregistered, but has autoreg url
                    PreferenceStore.resetRegistrationState();

                    Intent retryIntent = new Intent(this, AutoRegRetryReceiver.class);
                    // The permission argument delivers the broadcast only to receivers holding
                    // that permission.
                    sendBroadcast(retryIntent, getString(R.string.broadcast_permission));
                }
            }
            // Runs even when the application is enabled, so a pending request is dropped once the
            // home branch is reached.
            resetAutoRegister();

            Intent newIntent = new Intent(this, HomeActivity.class);

            if (launchExtras != null) {
                newIntent.putExtras(launchExtras);
            }

            startActivity(newIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        /**
         * initialize preference store.
         */
        PreferenceStore.init(getApplicationContext());

        // Both reads come after PreferenceStore.init and before any branch, so the timer path and
        // the direct path see the same extras.
        readAutoRegisterExtras(getIntent());
        storeExtras(getIntent());

        // Only the first creation in a process checks versions and shows the timed launch screen.
        if (isFirstLaunch) {
            // isAppUpdated also stores the current version, which is why it is evaluated once
            // here; isOsUpdated is only consulted when the app version did not change.
            if (isAppUpdated()) {
                /**
                 * if this updates after a self-update and if update url and
                 * version are set, then clear them.
                 */
                if (PreferenceStore.isInAppUpdating()) {
                    // Update date, URL and version are cleared only while an in-app update is in
                    // progress.
                    PreferenceStore.setLastUpdateDate(0);
                    PreferenceStore.setAppUpdateUrl(null);
                    PreferenceStore.setAppUpdateVersion(null);
                }

                /**
                 * if this is upgrade and application is enabled, then clear
                 * session state.
                 */
                if (PreferenceStore.isApplicationEnabled()) {
                    // On an enabled app the server-key flag is cleared, a disconnect is sent to
                    // RemoteService, and the service is then restarted with fresh device
                    // properties.
                    PreferenceStore.setServerHasClientKey(false);

                    // disconnect the VPN.
                    Intent disconnectIntent = new Intent(this, RemoteService.class);
                    disconnectIntent.setFlags(29);
                    disconnectIntent.putExtra("action", 12);
                    startService(disconnectIntent);

                    restartRemoteService();
                }

                /**
                 * if this is upgrade and EULA was already accepted, show EULA
                 * again.
                 */
                PreferenceStore.setEulaAccepted(false);

            } else if (isOsUpdated()) {
                // An OS change alone restarts the service without disconnecting or resetting the
                // EULA.
                restartRemoteService();
            } else {
                // With no version change the service is started by a plain intent with no action
                // extra.
                PreferenceStore.storeDeviceProperties();

                Intent reinit = new Intent();
                reinit.setClass(this, RemoteService.class);
                startService(reinit);
            }

            // start a timer of 5 secs
            timer = new Timer();
            // The task is given this activity; onDestroy cancels the timer so a scheduled run does
            // not fire after the activity is gone.
            LaunchTimerTask splashTask = new LaunchTimerTask(this);
            timer.schedule(splashTask, DELAY_MS);

            // Cleared after scheduling, so recreations in this process take the else branch and
            // skip the delay.
            isFirstLaunch = false;
        } else {

            // finish() inside proceedToNextScreen does not stop this method, so the device-name
            // check below still runs.
            proceedToNextScreen();
            if (PreferenceStore.isApplicationEnabled()) {
                // The name is read before and after updateDeviceName; the service is told to
                // reinitialize only when the two differ.
                String deviceName = PreferenceStore.getDeviceName();
                PreferenceStore.updateDeviceName();

                String newDeviceName = PreferenceStore.getDeviceName();
                if (!deviceName.equals(newDeviceName)) {
                    //if Device name was changed then, restart remote service
                    Intent reinit = new Intent(this, RemoteService.class);
                    reinit.setFlags(29);
                    reinit.putExtra("action", 45);
                    startService(reinit);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // created the activity.
        setIntent(intent);
        readAutoRegisterExtras(intent);
        storeExtras(intent);
    }

    @Override
    protected void onDestroy() {
        // Nulling the field keeps a second onDestroy pass from cancelling it again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

}
