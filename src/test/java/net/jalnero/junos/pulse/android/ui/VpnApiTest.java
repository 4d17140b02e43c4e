package net.jalnero.junos.pulse.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import java.time.Duration;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.ConnectionManager;
import net.jalnero.junos.pulse.android.host.GatewayTrust;
import net.jalnero.junos.pulse.android.host.Host;
import net.jalnero.junos.pulse.android.session.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The VPN API other apps use: explicit intents of ExplicitIntentActivity and junospulse: links. */
@RunWith(RobolectricTestRunner.class)
public class VpnApiTest {
    private static final String COMMAND = "Junos Pulse Vpn Command";
    private Host host;
    private JunosApplication app;

    @Before
    public void start() throws Exception {
        host = new Host();
        app = (JunosApplication) host.app;
        GatewayTrust.trust(host);
        // the app has run once: EULA accepted, VPN service bound
        host.launchHome().finish();
        if (!app.getVpnManager().isBound()) {
            app.getVpnManager().bind(null);
        }
        host.idle(Duration.ofMillis(100));

    }

    @After
    public void stop() {
        host.stop();
    }

    private Activity command(int command) {
        Intent intent = new Intent(app, ExplicitIntentActivity.class).putExtra(COMMAND, command)
            .putExtra("Url", host.gateway.getHost()).putExtra("Username", "user").putExtra("Password", "password");
        return host.show(intent);
    }


    @Test
    public void connectSignsInThenStatusAnswersWithTheAddress() throws Exception {
        new ConnectionManager(app).addConnection("office", host.gateway.getUrl(), "user", "Users", null,
            null, null, "00000000-0000-4000-8000-00000000000a");
        Activity connect = command(1);
        host.tab(host.waitForScreen(HomeActivity.class, Duration.ofSeconds(10)), "vpn");
        SignInActivity signIn = (SignInActivity) host.waitForScreen(SignInActivity.class, Duration.ofSeconds(5));
        // signed in with the intent's user and password; the user allows the VPN in the platform's prompt
        Shadows.shadowOf(signIn).receiveResult(host.waitForVpnPrompt(signIn).intent, Activity.RESULT_OK, null);
        host.waitUntil(() -> app.getVpnManager().getStateText().equals(app.getString(R.string.vpn_state_active)));
        // the caller's screen comes back and answers connected
        host.resume(connect);
        assertTrue(connect.isFinishing());
        assertEquals(6, Shadows.shadowOf(connect).getResultCode());

        Activity status = command(3);
        assertEquals(1, Shadows.shadowOf(status).getResultCode());
        Intent result = Shadows.shadowOf(status).getResultIntent();
        assertEquals("10.10.0.2", result.getStringExtra("Ipaddr"));
        assertTrue(result.hasExtra("Tx") && result.hasExtra("Rx") && result.hasExtra("Starttime"));
    }

    @Test
    public void commandsAnsweredAtOnce() throws Exception {
        assertEquals(5, Shadows.shadowOf(command(4)).getResultCode());
        assertEquals(5, Shadows.shadowOf(host.show(new Intent(app, ExplicitIntentActivity.class)
            .putExtra(COMMAND, 1))).getResultCode());
        assertEquals(7, Shadows.shadowOf(command(2)).getResultCode());
        SessionManager session = app.createSession(host.gateway.getHost());
        session.setCookies("DSID=" + host.gateway.openSession("user"));
        session.login();
        host.waitUntil(() -> app.getConnectionState().isConnected());
        assertEquals(6, Shadows.shadowOf(command(1)).getResultCode());
        // a disconnect goes through the VPN screen and answers disconnected
        Activity disconnect = command(2);
        host.tab(host.waitForScreen(HomeActivity.class, Duration.ofSeconds(5)), "vpn");
        host.waitUntil(() -> app.getSession() == null);
        host.resume(disconnect);
        assertEquals(7, Shadows.shadowOf(disconnect).getResultCode());
    }

    @Test
    public void vpnStopLinkEndsTheSession() throws Exception {
        SessionManager session = app.createSession(host.gateway.getHost());
        String dsid = host.gateway.openSession("user");
        session.setCookies("DSID=" + dsid);
        session.login();
        host.waitUntil(() -> app.getConnectionState().isConnected());

        // the browser hands the link to the screen the manifest's filter names
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("junospulse://?method=vpn&action=stop"))
            .addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityInfo target = app.getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(JunosPulseUrlActivity.class.getName(), target.name);
        host.show(link.setClassName(app, target.name));
        host.tab(host.waitForScreen(HomeActivity.class, Duration.ofSeconds(5)), "vpn");
        host.waitUntil(() -> app.getSession() == null);
        assertNull(app.getSession());
        assertFalse(host.gateway.isSessionActive(dsid));
        // with no session, a status command answers not connected
        assertEquals(2, Shadows.shadowOf(command(3)).getResultCode());
    }

    @Test
    public void vpnStartLinkWithASessionOpensItForTheSavedProfile() throws Exception {
        // the link names its gateway by host name alone: the gateway is on the HTTPS port
        host.gateway.stop();
        host.gateway.start(443);
        new ConnectionManager(app).addConnection("office", "https://localhost", "user", "Users", null,
            null, null, "00000000-0000-4000-8000-00000000000b");
        String dsid = host.gateway.openSession("user");
        host.show(new Intent(Intent.ACTION_VIEW, Uri.parse("junospulse://localhost/?method=vpn&action=start&DSID=" + dsid))
            .setClass(app, JunosPulseUrlActivity.class));
        host.tab(host.waitForScreen(HomeActivity.class, Duration.ofSeconds(5)), "vpn");
        host.waitForScreen(SignInActivity.class, Duration.ofSeconds(5));
        host.waitUntil(() -> app.getConnectionState().isConnected());
        assertEquals("https://localhost", app.getHost());
        assertTrue(host.gateway.isSessionActive(dsid));
    }

    @Test
    public void mssLinkOpensAutoRegistration() throws Exception {
        host.show(new Intent(Intent.ACTION_VIEW, Uri.parse("junospulse://?method=mss&action=manualRegister&url="
            + host.management.getUrl())).setClass(app, JunosPulseUrlActivity.class));
        Activity autoReg = host.waitForScreen(AutoRegActivity.class, Duration.ofSeconds(2));
        assertEquals("net.jalnero.junos.pulse.intent.action.MANUAL_REGISTER", autoReg.getIntent().getAction());
        assertEquals(host.management.getUrl(), autoReg.getIntent().getStringExtra("url"));
    }
}
