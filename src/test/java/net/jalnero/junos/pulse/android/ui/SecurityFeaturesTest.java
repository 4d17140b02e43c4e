package net.jalnero.junos.pulse.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.host.Host;
import net.jalnero.junos.pulse.android.http.SoapClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Security tab's monitor row: the sales page while the feature is not bought, else the monitor screen. */
@RunWith(RobolectricTestRunner.class)
public class SecurityFeaturesTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    private Activity securityTab() throws Exception {
        host.launch();
        return host.tab(host.waitForScreen(HomeActivity.class, Duration.ofSeconds(10)), "security");
    }

    @Test
    public void monitorRowShowsUpsellUnpaidThenMonitorScreen() throws Exception {
        PreferenceStore.setEulaAccepted(true);
        // behind the activation check: the test's own state
        PreferenceStore.setApplicationEnabled(true);
        PreferenceStore.setMonitorVisible(true);
        PreferenceStore.setStoredRegistrationId("node-7");
        Activity security = securityTab();
        security.findViewById(R.id.monitor_item).performClick();
        host.idle(Duration.ofMillis(100));
        FeatureUpsellActivity upsell = (FeatureUpsellActivity) host.top();
        assertEquals(upsell.getString(R.string.monitor_and_control),
            ((TextView) upsell.findViewById(R.id.sb_feature_name)).getText().toString());

        // buying asks first, then sends the purchase request; the server answers unpaid
        upsell.findViewById(R.id.action_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().contains("node-7"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AtomicReference<Message> answer = new AtomicReference<>();
        new SoapClient(host.app, 54, new Handler(Looper.getMainLooper()) {
            @Override public void handleMessage(Message msg) { answer.set(Message.obtain(msg)); }
        }, null).run();
        host.idle(Duration.ofMillis(100));
        assertTrue(answer.get().getData().getBoolean("error"));
        assertFalse(PreferenceStore.isMonitorEnabled());
        assertEquals(View.VISIBLE, upsell.findViewById(R.id.action_button).getVisibility());
        upsell.finish();

        // bought (the test's own call): the row opens the monitor screen with what it logged
        PreferenceStore.setMonitorEnabled(true);
        security.findViewById(R.id.monitor_item).performClick();
        host.idle(Duration.ofMillis(100));
        MonitorAndControlActivity monitor = (MonitorAndControlActivity) host.top();
        assertEquals(monitor.getString(R.string.monitor_log_counts, 0, 0, 0),
            ((TextView) monitor.findViewById(R.id.monitor_log_counts)).getText().toString());
    }
}
