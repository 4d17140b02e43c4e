package net.jalnero.junos.pulse.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.Duration;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Screens of other versions that nothing starts: each opens by its intent and does its job. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void splashMovesOnToTheLaunchScreen() throws Exception {
        Activity splash = host.show(new Intent(host.app, SplashScreenActivity.class));
        host.waitForScreen(LaunchActivity.class, Duration.ofSeconds(10));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void periodDialogReturnsThePickedPeriodModeAndCheckBox() {
        Activity dialog = host.show(new Intent(host.app, PeriodicDialogActivity.class)
            .putExtra("mode", 0).putExtra("period", 24).putExtra("checkBox", "Only on Wi-Fi").putExtra("title", "Scan"));
        RadioGroup periods = dialog.findViewById(R.id.transPeriod);
        assertEquals(9, periods.getChildCount());
        assertEquals(4, periods.getCheckedRadioButtonId());
        periods.check(2);
        ((CheckBox) dialog.findViewById(R.id.checkbox_id)).setChecked(true);
        dialog.findViewById(R.id.btn_OK).performClick();
        Intent result = Shadows.shadowOf(dialog).getResultIntent();
        assertEquals(4, result.getIntExtra("period", -1));
        assertEquals(0, result.getIntExtra("mode", -1));
        assertTrue(result.getBooleanExtra("checkBox", false));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void uninstallAsksTheSystemToRemoveThePackage() {
        Activity confirm = host.show(new Intent(host.app, UninstallConfirmationActivity.class));
        confirm.findViewById(R.id.right_button).performClick();
        Intent delete = Shadows.shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + host.app.getPackageName(), delete.getDataString());
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void accelerationSettingsShowEmptyStatisticsAndToggleTheStatus() {
        Activity settings = host.show(new Intent(host.app, RubySettingsActivity.class));
        TextView status = settings.findViewById(R.id.acc_status_desc);
        assertEquals("Acceleration is on.", status.getText().toString());
        assertEquals("", ((TextView) settings.findViewById(R.id.acc_health_status)).getText().toString());
        assertEquals("", ((TextView) settings.findViewById(R.id.read_reduction)).getText().toString());
        settings.findViewById(R.id.enable_accel_checkbox).performClick();
        assertEquals("Acceleration is off.", status.getText().toString());
    }

    @Test
    public void miniBrowserLoadsItsUrlAndBackCloses() {
        Activity browser = host.show(new Intent(host.app, MiniBrowserActivity.class).putExtra("url", host.management.getUrl() + "/"));
        host.idle(Duration.ofSeconds(1));
        assertEquals("Web", ((TextView) browser.findViewById(R.id.titleLabel)).getText().toString());
        assertEquals(host.management.getUrl() + "/", ((android.webkit.WebView) browser.findViewById(R.id.mywebview)).getUrl());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }
}
