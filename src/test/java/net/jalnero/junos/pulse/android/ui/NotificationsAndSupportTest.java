package net.jalnero.junos.pulse.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.core.PulseNotifications;
import net.jalnero.junos.pulse.android.host.Host;
import net.jalnero.junos.pulse.android.scan.ScanManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

/** The notification slots and their screen, and the home menu's Support information, Settings, About. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsAndSupportTest {
    private Host host;
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        host = new Host();
        home = host.launchHome();
        // the activated state sits behind the licence check: set here, by the test
        PreferenceStore.setApplicationEnabled(true);
        PulseNotifications.removeNotification(host.app, 12);
    }

    @After
    public void stop() {
        host.stop();
    }

    private Activity menu(int item, Class<? extends Activity> screen) throws Exception {
        home.onOptionsItemSelected(new RoboMenuItem(item));
        return host.waitForScreen(screen, Duration.ofSeconds(2));
    }

    private static LinearLayout alerts(Activity list) {
        return (LinearLayout) list.findViewById(R.id.notification_section);
    }

    private static String title(LinearLayout section, int i) {
        return ((TextView) section.getChildAt(i).findViewById(R.id.notificationTitle)).getText().toString();
    }

    /** The listed row of the slot with this title, or null. */
    private static android.view.View row(Activity list, int titleId) {
        for (int id : new int[] {R.id.notification_section, R.id.notification_section2}) {
            LinearLayout section = (LinearLayout) list.findViewById(id);
            for (int i = 0; i < section.getChildCount(); i++) {
                TextView title = (TextView) section.getChildAt(i).findViewById(R.id.notificationTitle);
                if (title != null && title.getText().toString().equals(list.getString(titleId))) {
                    return section.getChildAt(i);
                }
            }
        }
        return null;
    }

    @Test
    public void detectionAndVpnCutAreListedAndTheirActionsOpenTheirScreens() throws Exception {
        // a scan finds the test virus; the app raises its slot; the VPN cut has its own slot
        PreferenceStore.setVirusguardEnabled(true);
        File dir = new File(host.app.getCacheDir(), "scanme");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "eicar.com"));
        out.write("X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*".getBytes());
        out.close();
        ScanManager.startPathScan(host.app, null, dir.getPath());
        for (int i = 0; i < 200 && ScanManager.isScanning(); i++) {
            Thread.sleep(50);
        }
        PulseNotifications.showDetectionNotification(host.app);
        PulseNotifications.addNotification(host.app, 2, 0);

        Activity list = menu(R.id.tab_vpn_notifications_item, PulseNotificationActivity.class);
        host.screen(list, "notifications");
        LinearLayout notices = (LinearLayout) list.findViewById(R.id.notification_section2);
        assertEquals(list.getString(R.string.detection_notification_title), title(alerts(list), 0));
        assertEquals(list.getString(R.string.signout_notification_title), title(notices, 0));

        // the threat slot opens the detections, which raise it again while the threat is there
        alerts(list).getChildAt(0).performClick();
        host.waitForScreen(DetectionsActivity.class, Duration.ofSeconds(2));
        assertEquals(2, PulseNotifications.getNumNotifications());

        // a new slot reaches the open list through the broadcast; the Exchange slot asks for the
        // password of the account it was raised for
        PulseNotificationActivity.setAccountEmail("user@example.com");
        PulseNotifications.addNotification(host.app, 10, 0);
        host.idle(Duration.ofMillis(100));
        row(list, R.string.start_email_app_notification_title).performClick();
        Activity eas = host.waitForScreen(EASPopupActivity.class, Duration.ofSeconds(2));
        assertTrue(host.screen(eas, "eas").contains("user@example.com"));

        // dismissing the not-registered notice clears it and is remembered
        PulseNotifications.addNotification(host.app, 12, 0);
        host.idle(Duration.ofMillis(100));
        row(list, R.string.application_not_registered_notification_title).performClick();
        assertEquals(0, PulseNotifications.getNumNotifications());
        host.idle(Duration.ofMillis(100));
        assertEquals(list.getString(R.string.no_active_alert_title), ((TextView) alerts(list).getChildAt(0)).getText().toString());
        assertTrue(PreferenceStore.isAppNotRegisteredNotifDismissed());
    }

    @Test
    public void supportInformationSendsAndSavesTheLogs() throws Exception {
        PreferenceStore.setStoredDid("DID-42");
        PreferenceStore.setStoredMsisdn("+15550100");
        Activity support = menu(R.id.tab_vpn_support_item, SupportInfoActivity.class);
        String texts = host.screen(support, "support");
        assertTrue(texts, texts.contains("DID-42"));
        assertTrue(texts, texts.contains("+15550100"));
        assertEquals(support.getString(R.string.client_version),
            ((TextView) support.findViewById(R.id.client_version)).getText().toString());

        // send logs: a mail to support with the app's log attached, through the chooser
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileLogger.infoLog("support test line");
        support.findViewById(R.id.run_support_action).performClick();
        Intent chooser = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(support.getString(R.string.log_email_id), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        boolean attached = false;
        for (Uri uri : files) {
            attached |= uri.getPath().endsWith("/jpulse.log");
        }
        assertTrue(String.valueOf(files), attached);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("DID-42"));

        // save logs: copied to storage and shown; clear empties the log
        support.findViewById(R.id.open_logs_action).performClick();
        LogsActivity logs = (LogsActivity) host.waitForScreen(FileExporterActivity.class, Duration.ofSeconds(2));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "vpnsecurity/logs/jpulse.log").exists());
        assertTrue(logs.logView.getText().toString().contains("support test line"));
        logs.findViewById(R.id.clearLogsButton).performClick();
        assertEquals(logs.getString(R.string.inactiveText), logs.logView.getText().toString());
        assertFalse(new File(logs.getFilesDir(), "jpulse.log").exists());
    }

    @Test
    public void settingsAndAboutOpenFromTheMenu() throws Exception {
        Activity settings = menu(R.id.tab_vpn_settings_item, SettingsActivity.class);
        assertTrue(settings.findViewById(R.id.btnSecuritySettings).isEnabled());
        menu(R.id.tab_vpn_about_item, AboutActivity.class);
    }
}
