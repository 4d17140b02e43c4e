package net.jalnero.junos.pulse.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.aidl.RemoteScanBinder;
import net.jalnero.junos.pulse.android.aidl.ResultCallback;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.core.PulseNotifications;
import net.jalnero.junos.pulse.android.host.Host;
import net.jalnero.junos.pulse.android.malware.rules.ThreatStore;
import net.jalnero.junos.pulse.android.ui.DetectionDetailActivity;
import net.jalnero.junos.pulse.android.ui.LockScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The background service: binder, commands, push, profile and validation against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {
    private static final String PKG = "com.example.testmalware";
    private Host host;

    @Before
    public void start() throws Exception {
        // the preferences of this test's application, not those of the previous test in this class
        ReflectionHelpers.setStaticField(PreferenceStore.class, "initialized", false);
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void profileFromTheStandInIsAppliedToThePreferences() throws Exception {
        reinit();
        waitFor(() -> PreferenceStore.getLastUpdateDate() != null);
        assertEquals("00000000-0000-4000-8000-000000000001", PreferenceStore.getDeviceUuid());
        assertEquals(24, PreferenceStore.getAutoUpdatePeriod());
        assertTrue(PreferenceStore.isVirusguardEnabled());
        assertTrue(PreferenceStore.isUrlEnabled());
        assertEquals("Test policy", PreferenceStore.getMdmProfileName());
        assertFalse(PreferenceStore.isProfileUpdateFailed());
    }

    @Test
    public void detectionAllowedOnItsScreenReachesTheServiceAndTheStubCountsIt() throws Exception {
        PreferenceStore.setApplicationEnabled(true);
        reinit();
        waitFor(() -> PreferenceStore.getLastUpdateDate() != null);
        RemoteServiceConnection connection = new RemoteServiceConnection(host.app);
        connection.bind();
        host.idle(Duration.ofMillis(100));
        RemoteScanBinder stub = connection.getRemoteService();
        // as the scan records a detected app
        ThreatStore.addApp(host.app, PKG);
        PulseNotifications.showDetectionNotification(host.app);
        assertEquals(1, stub.getSpywareCount());
        assertTrue(noticed(0));

        PreferenceStore.setAllowApp(true);
        Activity detail = host.show(new Intent(host.app, DetectionDetailActivity.class).putExtra("name", PKG));
        detail.findViewById(R.id.btn_allow).performClick();
        host.idle(Duration.ofMillis(100));
        assertTrue(ThreatStore.isAllowedApplication(host.app, PKG));
        assertEquals(0, stub.getSpywareCount());
        assertFalse(noticed(0));
    }

    @Test
    public void pushedLockCommandReachesTheServiceAndLocksOnlyWithLockActive() throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
            .setPackage(host.app.getPackageName()).putExtra("data.command", "{\"cmd\":\"lock\"}");
        host.app.sendBroadcast(push);
        host.idle(Duration.ofMillis(100));
        assertFalse(PreferenceStore.isDmLock());

        PreferenceStore.setAtLockActive(true);
        host.app.sendBroadcast(push);
        host.idle(Duration.ofMillis(100));
        assertTrue(PreferenceStore.isDmLock());
        assertTrue(host.top() instanceof LockScreen);
    }

    @Test
    public void validationIsRefusedAndTheRefusalReachesTheCallback() throws Exception {
        RemoteServiceConnection connection = new RemoteServiceConnection(host.app);
        connection.bind();
        host.idle(Duration.ofMillis(100));
        AtomicReference<String> refusal = new AtomicReference<>();
        connection.getRemoteService().startValidation(new ResultCallback() {
            @Override
            public void onResult(String error) {
                refusal.set(error);
            }
        });
        waitFor(() -> refusal.get() != null);
        assertEquals(DeviceReport.getFaultMessage("Licence validation refused", host.app), refusal.get());
        assertTrue(PreferenceStore.isValidateFailed());
        assertFalse(PreferenceStore.isApplicationEnabled());
    }

    @Test
    public void failedProfileUpdateIsRetriedWhenTheNetworkComesBack() throws Exception {
        int port = Integer.parseInt(host.management.getUrl().replaceAll(".*:", ""));
        host.management.stop();
        reinit();
        waitFor(PreferenceStore::isProfileUpdateFailed);
        assertNull(PreferenceStore.getLastUpdateDate());

        host.management.start(port);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> !PreferenceStore.isProfileUpdateFailed());
        assertEquals("00000000-0000-4000-8000-000000000001", PreferenceStore.getDeviceUuid());
    }

    /** Command 29 with action 45, as the launcher sends at the start: the service fetches the profile. */
    private void reinit() {
        host.app.startService(new Intent(host.app, RemoteService.class).setFlags(29).putExtra("action", 45));
        host.idle(Duration.ofMillis(100));
    }

    private void waitFor(Host.Condition done) throws Exception {
        host.waitUntil(done);
        host.idle(Duration.ofMillis(100));
    }

    private boolean noticed(int id) {
        int[] list = PulseNotifications.getListNotifications(host.app);
        for (int i = 0; i < list.length / 2 && list[i] >= 0; i++) {
            if (list[i] == id) {
                return true;
            }
        }
        return false;
    }
}
