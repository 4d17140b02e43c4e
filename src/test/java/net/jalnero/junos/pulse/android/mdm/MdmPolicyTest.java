package net.jalnero.junos.pulse.android.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.RestrictionPolicy;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.host.Host;
import net.jalnero.junos.pulse.android.mdm.wifi.PulseWifiManager;
import net.jalnero.junos.pulse.android.service.RemoteService;
import net.jalnero.junos.pulse.android.ui.EASPopupActivity;
import net.jalnero.junos.pulse.android.ui.PulseNotificationActivity;
import net.jalnero.junos.pulse.android.ui.VPNActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Device policies in the management server's profile: Wi-Fi, VPN profiles, restrictions, Exchange. */
@RunWith(RobolectricTestRunner.class)
public class MdmPolicyTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Host host;
    private DevicePolicyManager dpm;
    private ComponentName admin;

    @Before
    public void start() throws Exception {
        // a vendor's phone with the app as its device admin, in the activated state
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
        host = new Host();
        PreferenceStore.setApplicationEnabled(true);
        admin = PreferenceStore.getAdminComponent();
        dpm = (DevicePolicyManager) host.app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin);
        fetchProfile();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void policyAddsAllMalformedKeepsThemPolicyWithoutThemRemovesThem() throws Exception {
        assertEquals(1, wifiPriority("\"TestNet\""));
        Activity vpn = host.show(new Intent(host.app, VPNActivity.class));
        assertTrue(host.screen(vpn, "vpn-mdm").contains("Gateway " + vpn.getString(R.string.managed_by_mdm)));
        assertTrue(dpm.getCameraDisabled(admin));
        assertFalse(bluetoothAllowed());
        // the Exchange account waits for its password: notice, then the popup
        Activity notices = host.show(new Intent(host.app, PulseNotificationActivity.class));
        row(notices.getWindow().getDecorView(), notices.getString(R.string.start_email_app_notification_title)).performClick();
        host.idle(Duration.ofMillis(100));
        Activity popup = host.top();
        assertTrue(popup instanceof EASPopupActivity);
        assertTrue(host.screen(popup, "eas-popup").contains("user@example.com"));
        Host.type(popup, R.id.eas_on_email, "secret");
        popup.findViewById(R.id.eas_on_positive).performClick();
        assertTrue(exchangeAccount() > 0);

        // a malformed policy leaves the previous one in force
        serve("<mdmProfile version=\"3\" uuid=\"00000000-0000-4000-8000-000000000002\" name=\"Broken\">"
            + "<restrictions><allowCamera>true</restrictions></mdmProfile>");
        assertEquals("Test policy", PreferenceStore.getMdmProfileName());
        assertEquals(1, wifiPriority("\"TestNet\""));
        assertEquals(1, app().getProfiles().size());
        assertTrue(dpm.getCameraDisabled(admin));
        assertFalse(bluetoothAllowed());

        serve("<mdmProfile version=\"2\" uuid=\"00000000-0000-4000-8000-000000000002\" name=\"Empty\"></mdmProfile>");
        assertEquals(-1, wifiPriority("\"TestNet\""));
        assertTrue(app().getProfiles().isEmpty());
        assertFalse(dpm.getCameraDisabled(admin));
        assertTrue(bluetoothAllowed());
        assertEquals(-1, exchangeAccount());

        // with Wi-Fi off, the networks wait until it is on
        WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        host.management.setProfile(new File("stubs/server/profile.xml"));
        fetchProfile();
        assertEquals(-1, wifiPriority("\"TestNet\""));
        host.app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        host.idle(Duration.ofMillis(100));
        assertEquals(1, wifiPriority("\"TestNet\""));

        // the app starts again (it stores only the managed names): a changed network is applied
        assertFalse(network("\"TestNet\"").hiddenSSID);
        ReflectionHelpers.setStaticField(PulseWifiManager.class, "instance", null);
        String testNet = "<wifiNetworkConfig name=\"TestNet\"><ssid>TestNet</ssid><hiddenssid>1</hiddenssid>"
            + "<security><keyManagements><keyManagement>WPA_PSK</keyManagement></keyManagements>"
            + "<wpaPresharedKey>testpassword</wpaPresharedKey></security></wifiNetworkConfig>";
        serve("<mdmProfile version=\"4\" uuid=\"00000000-0000-4000-8000-000000000002\" name=\"Changed\">"
            + "<wifiNetworkConfigs>" + testNet + "</wifiNetworkConfigs></mdmProfile>");
        assertTrue(network("\"TestNet\"").hiddenSSID);

        // a bad WEP key index skips only that setting
        serve("<mdmProfile version=\"5\" uuid=\"00000000-0000-4000-8000-000000000002\" name=\"WEP\">"
            + "<wifiNetworkConfigs>" + testNet + "<wifiNetworkConfig name=\"WepNet\"><ssid>WepNet</ssid><security>"
            + "<keyManagements><keyManagement>NONE</keyManagement></keyManagements><wepConfig><wepKey1>0123456789"
            + "</wepKey1><wepKeyDefaultIndex>first</wepKeyDefaultIndex></wepConfig></security></wifiNetworkConfig>"
            + "</wifiNetworkConfigs></mdmProfile>");
        assertNotNull(network("\"WepNet\""));
    }

    /** Serves a profile with this MDM policy and has the service fetch it. */
    private void serve(String policy) throws Exception {
        File profile = folder.newFile();
        Files.write(profile.toPath(), policy.getBytes(StandardCharsets.UTF_8));
        host.management.setProfile(profile);
        fetchProfile();
    }

    /** The service fetches the profile (re-init, as the start does); waits until it is applied. */
    private void fetchProfile() throws Exception {
        Calendar before = PreferenceStore.getLastUpdateDate();
        host.app.startService(new Intent(host.app, RemoteService.class).setFlags(29).putExtra("action", 45));
        host.waitUntil(() -> before == null ? PreferenceStore.getLastUpdateDate() != null
            : !before.equals(PreferenceStore.getLastUpdateDate()));
        host.idle(Duration.ofMillis(100));
    }

    private WifiConfiguration network(String ssid) {
        WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            if (ssid.equals(config.SSID)) {
                return config;
            }
        }
        return null;
    }

    private int wifiPriority(String ssid) {
        WifiConfiguration config = network(ssid);
        return config == null ? -1 : config.priority;
    }

    private JunosApplication app() {
        return (JunosApplication) host.app;
    }

    private static boolean bluetoothAllowed() {
        return ReflectionHelpers.getStaticField(RestrictionPolicy.class, "bluetoothAllowed");
    }

    private long exchangeAccount() {
        return new EnterpriseDeviceManager(host.app).getExchangeAccountPolicy()
            .getAccountId("EXAMPLE", "user", "mail.example.com");
    }

    private static View row(View view, String title) {
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            return (View) view.getParent();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
