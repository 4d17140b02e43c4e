package net.jalnero.junos.pulse.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import java.time.Duration;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.ConnectionManager;
import net.jalnero.junos.pulse.android.host.Host;
import net.jalnero.xplatform.SessionParameters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign-in to the gateway from the VPN tab: session, bookmarks, tunnel, status, sign-out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {
    private Host host;
    private JunosApplication app;

    @Before
    public void startServers() throws Exception {
        host = new Host();
        app = (JunosApplication) host.app;
        // the device trusts the gateway's certificate
        host.trustGateway();
        new ConnectionManager(app).addConnection("office", host.gateway.getSignInUrl(), "user", "Users", null,
            null, null, "00000000-0000-4000-8000-00000000000a");
    }

    @After
    public void stopServers() {
        host.stop();
    }

    /** Opens sign-in from the VPN tab and waits for the sign-in form, the user name filled in. */
    private SignInActivity openSignIn(Activity vpn) throws Exception {
        vpn.findViewById(R.id.connect).performClick();
        SignInActivity signIn = (SignInActivity) host.waitForScreen(SignInActivity.class, Duration.ofSeconds(2));
        host.waitUntil(() -> host.gateway.getRequests().toString().contains("welcome.cgi"), Duration.ofSeconds(5));
        host.idle(Duration.ofMillis(500));
        return signIn;
    }

    @Test
    public void signInReachesSessionTunnelAndStatusThenSignOut() throws Exception {
        Activity vpn = host.show(new Intent(host.app, VPNActivity.class));
        SignInActivity signIn = openSignIn(vpn);
        Host.typePassword(signIn.webView, "password");
        ShadowActivity.IntentForResult prompt = host.waitForVpnPrompt(signIn);
        // the session is open; the user allows the VPN in the platform's prompt
        assertNotNull(app.getSession());
        Shadows.shadowOf(signIn).receiveResult(prompt.intent, Activity.RESULT_OK, null);
        assertTrue(signIn.isFinishing());
        host.waitUntil(() -> app.getVpnManager().getStateText().equals(app.getString(R.string.vpn_state_active)));
        SessionParameters params = app.getSession().getParams();
        // bookmarks from the session pages; the webmail link is kept apart
        assertEquals(1, params.getCustomBookmarks().size());
        assertEquals(1, params.getRoleBookmarks().size());
        assertTrue(params.getEmailURL().endsWith("webmail"));
        assertEquals(app.getString(R.string.vpn_state_active), app.getVpnManager().getStateText());

        vpn = host.show(new Intent(host.app, VPNActivity.class));
        host.screen(vpn, "vpn-connected");
        vpn.findViewById(R.id.status_button).performClick();
        Activity status = host.waitForScreen(StatusActivity.class, Duration.ofSeconds(2));
        String texts = host.screen(status, "status");
        assertTrue(texts, texts.contains(app.getString(R.string.vpn_state_active)) && texts.contains("10.10.0.2"));

        // sign out
        String dsid = app.getSession().getCookies();
        vpn.findViewById(R.id.disconnect).performClick();
        host.waitUntil(() -> app.getSession() == null);
        assertNull(app.getSession());
        assertFalse(host.gateway.isSessionActive(dsid.substring("DSID=".length())));
        assertEquals(app.getString(R.string.status_connection_closed), app.getVpnManager().getStateText());
    }

    @Test
    public void wrongPasswordShowsTheFailure() throws Exception {
        SignInActivity signIn = openSignIn(host.show(new Intent(host.app, VPNActivity.class)));
        Host.typePassword(signIn.webView, "wrong");
        String failed = "GET /dana-na/auth/url_default/welcome.cgi?p=failed&auth=2";
        host.waitUntil(() -> host.gateway.getRequests().contains(failed), Duration.ofSeconds(5));
        host.idle(Duration.ofMillis(500));
        assertTrue(host.gateway.getRequests().contains(failed));
        // the app's failure dialog; OK closes sign-in
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(failure.isShowing());
        failure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle(Duration.ofMillis(100));
        assertTrue(signIn.isFinishing());
        assertNull(app.getSession());
    }
}
