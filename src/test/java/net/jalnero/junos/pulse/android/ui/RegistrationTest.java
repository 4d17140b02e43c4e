package net.jalnero.junos.pulse.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.time.Duration;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.host.Host;
import net.jalnero.junos.pulse.android.receiver.AutoRegRetryReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Registration with the management server: native and web forms, auto-registration, retry. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
        // the EULA comes first, once per class (the stored state stays between its tests)
        host.launchHome();
    }

    @After
    public void stop() {
        host.stop();
    }

    private Activity securityTab() throws Exception {
        return host.show(new Intent(host.app, SecurityActivity.class));
    }

    private String waitForToast(String part) throws Exception {
        for (int i = 0; i < 100; i++) {
            host.idle(Duration.ofMillis(100));
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && toast.contains(part)) {
                return toast;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no toast with " + part + ", last " + ShadowToast.getTextOfLatestToast());
    }

    private static void fill(Activity form, String code, String phone, String email, String password, String confirm) {
        Host.type(form, R.id.registration_username, code);
        Host.type(form, R.id.registration_phone, phone);
        Host.type(form, R.id.registration_code, email);
        Host.type(form, R.id.registration_email, password);
        Host.type(form, R.id.registration_code_confirm, confirm);
        form.findViewById(R.id.registration_register).performClick();
    }

    /** Manual registration: no auto or web registration address. */
    private static void manualRegistration() {
        PreferenceStore.setAutoRegistrationUrl("");
        PreferenceStore.setWebRegistrationUrl(null);
    }

    @Test
    public void nativeFormSendsCredentialsAndShowsRefusal() throws Exception {
        manualRegistration();
        securityTab();
        Activity form = host.waitForScreen(SecurityRegisterActivity.class, Duration.ofSeconds(2));
        host.screen(form, "register-form");
        fill(form, "CODE-7", "+44 7700 900123", "user@example.com", "secret1", "secret1");

        String toast = waitForToast("Registration failed");
        assertTrue(toast, toast.contains("Licence validation refused"));
        // the form's values reach the service as code, user (the e-mail) and password, then the
        // server: directly (autoValidate) or, while phone validation is on, from the store
        assertEquals("CODE-7", PreferenceStore.getStoredCode());
        assertEquals("user@example.com", PreferenceStore.getStoredUser());
        assertEquals("secret1", PreferenceStore.getStoredOrigPassword());
        String request = PreferenceStore.isPhoneNumberValidationActive()
            ? host.management.lastRequest("startValidation") : host.management.lastRequest("autoValidate");
        assertTrue(request, request.contains("<user>user@example.com</user>"));
        assertEquals("+44 7700 900123", PreferenceStore.getStoredMsisdn());
        assertTrue(!PreferenceStore.isApplicationEnabled());
    }

    @Test
    public void formRejectsMissingMismatchedAndBadFields() throws Exception {
        manualRegistration();
        SecurityRegisterActivity form = (SecurityRegisterActivity) host.show(new Intent(host.app, SecurityRegisterActivity.class));

        // this build (feature flag C) asks only for the code
        fill(form, "", "", "user@example.com", "secret1", "secret1");
        assertEquals(form.getString(R.string.error_pin_missing), form.usernameField.getError().toString());

        fill(form, "CODE-7", "", "user@example.com", "secret1", "secret2");
        assertEquals(form.getString(R.string.error_email_mismatch), form.confirmEmailField.getError().toString());

        fill(form, "CODE-7", "", "not-an-address", "secret1", "secret1");
        assertEquals(form.getString(R.string.field_invalid_email), form.secretField.getError().toString());

        fill(form, "CODE-7", "0123456789", "user@example.com", "secret1", "secret1");
        assertEquals(form.getString(R.string.invalidCountryCode), ShadowToast.getTextOfLatestToast());
        fill(form, "CODE-7", "+44 12", "user@example.com", "secret1", "secret1");
        assertEquals(form.getString(R.string.invalidPhoneNumber), ShadowToast.getTextOfLatestToast());
        // none of these reached the server
        assertEquals(null, host.management.lastRequest("autoValidate"));
    }

    @Test
    public void webFormLinkHandsItsThreeValuesToTheService() throws Exception {
        // the page of the management server, as a refused auto-registration leaves it
        PreferenceStore.setWebRegistrationUrl(host.management.getUrl());
        securityTab();
        Activity web = host.waitForScreen(SecurityRegisterWebActivity.class, Duration.ofSeconds(2));
        waitForToast(web.getString(R.string.device_admin_error, ""));
        String request = host.management.lastRequest("forceRegister");
        assertTrue(request, request.contains("<url>" + host.management.getUrl() + "</url>"));
        assertTrue(request, request.contains("<saml>SAML-1</saml>"));
        assertTrue(request, request.contains("<registrationId>REG-1</registrationId>"));
        // the refusal leaves the device unregistered and the page open
        assertTrue(PreferenceStore.getStoredRegistrationId() == null || PreferenceStore.getStoredRegistrationId().isEmpty());
        assertEquals(web, host.top());
    }

    @Test
    public void autoRegisterIntentIsRefusedAndTheRetryFiresTheReceiver() throws Exception {
        host.show(new Intent("net.jalnero.junos.pulse.intent.action.AUTO_REGISTER").setClass(host.app, AutoRegActivity.class)
            .putExtra("url", PreferenceStore.getAutoRegistrationUrl()));
        host.waitUntil(() -> PreferenceStore.getAutoRegistrationState() == 4);
        assertEquals(4, PreferenceStore.getAutoRegistrationState());
        assertEquals(403, PreferenceStore.getAutoRegistrationErrorCode());
        assertEquals("Registration refused", PreferenceStore.getAutoRegistrationMessage());
        assertEquals(1, host.management.count("autoregister"));
        // not eligible: registration goes on at the management server's page
        assertEquals(host.management.getUrl(), PreferenceStore.getWebRegistrationUrl());

        // a retry alarm at the delay the server gave fires the retry receiver
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        host.waitUntil(() -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        long delay = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(String.valueOf(delay), delay > 3500_000L && delay <= 3600_000L);
        assertEquals(AutoRegRetryReceiver.class.getName(),
            shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarm.operation.send();
        host.waitUntil(() -> host.management.count("autoregister") >= 2);
        assertEquals(2, host.management.count("autoregister"));
    }
}
