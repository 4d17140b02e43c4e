package net.jalnero.junos.pulse.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.enterprise.ExchangeAccountPolicy;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.host.Host;
import net.jalnero.junos.pulse.android.mdm.eas.EasManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

/** A new Exchange account asks its password through the notification list and passes it on. */
@RunWith(RobolectricTestRunner.class)
public class ExchangePromptTest {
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
    public void passwordPromptAddsTheAccountWithItsPassword() throws Exception {
        // the mail app the prompt opens afterwards
        ShadowPackageManager pm = Shadows.shadowOf(host.app.getPackageManager());
        ComponentName mail = new ComponentName("com.android.email", "com.android.email.Welcome");
        pm.addActivityIfNotPresent(mail);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(mail, launcher);

        // an Exchange profile from the server that is not on the device yet
        host.app.getSharedPreferences("EASManagerSettings", 0).edit().putString("newEASes",
            "[\"{\\\"email\\\":\\\"ann@corp.example\\\",\\\"host\\\":\\\"mail.corp.example\\\",\\\"useSSL\\\":true,"
            + "\\\"uuid\\\":\\\"u1\\\",\\\"syncLookbackDays\\\":3,\\\"hash\\\":\\\"h\\\"}\"]").commit();
        new EasManager(host.app);
        EasManager.syncAccounts(null);

        PulseNotificationActivity notices = (PulseNotificationActivity) host.show(
            new Intent(host.app, PulseNotificationActivity.class));
        ViewGroup section = (ViewGroup) notices.findViewById(R.id.notification_section2);
        section.getChildAt(0).performClick();
        host.idle(Duration.ofMillis(100));
        EASPopupActivity prompt = (EASPopupActivity) host.top();
        assertTrue(((TextView) prompt.findViewById(R.id.eas_on)).getText().toString().contains("ann@corp.example"));
        Host.type(prompt, R.id.eas_on_email, "s3cret");
        prompt.findViewById(R.id.eas_on_positive).performClick();
        assertTrue(prompt.isFinishing());
        assertEquals("com.android.email", Shadows.shadowOf(prompt).getNextStartedActivity().getPackage());

        Field accounts = ExchangeAccountPolicy.class.getDeclaredField("accounts");
        accounts.setAccessible(true);
        Object account = ((List<?>) accounts.get(null)).get(0);
        Field password = account.getClass().getDeclaredField("serverPassword");
        password.setAccessible(true);
        assertEquals("s3cret", password.get(account));
    }
}
