package net.jalnero.junos.pulse.android.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.time.Duration;
import java.util.List;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.ConnectionManager;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.host.GatewayTrust;
import net.jalnero.junos.pulse.android.host.Host;
import net.jalnero.junos.pulse.android.ui.SignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.GatewayServer.Verdict;

/** Sign-in of a user the gateway host-checks: HCService, the NAR server and its TNC handshake. */
@RunWith(RobolectricTestRunner.class)
public class HostCheckSignInTest {
    private Host host;
    private JunosApplication app;

    @Before
    public void start() throws Exception {
        host = new Host();
        GatewayTrust.trust(host);
        app = (JunosApplication) host.app;
        PreferenceStore.setApplicationEnabled(true);
        host.gateway.setHostCheckRequired(true);
        new ConnectionManager().addConnection("Office", host.gateway.getSignInUrl(), "user", "Users",
            "", null, null, "uuid-1");
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Opens the sign-in screen and waits until the handshake's outcome has loaded a page again. */
    private Activity checkHost() throws Exception {
        Activity signIn = host.show(new Intent(host.app, SignInActivity.class));
        host.waitUntil(() -> host.gateway.getRequests().contains("POST /dana-na/hc/tnchcupdate.cgi"));
        host.waitUntil(() -> {
            List<String> requests = host.gateway.getRequests();
            return !requests.get(requests.size() - 1).contains("tnchcupdate") || signIn.isFinishing();
        });
        host.idle(Duration.ofSeconds(1));
        return signIn;
    }

    /** Types the password into the page's sign-in form and waits for the session. */
    private void typePassword(Activity signIn) throws Exception {
        Host.typePassword((WebView) signIn.findViewById(R.id.sign_in_web_view), "password");
        host.waitUntil(() -> app.getSession() != null && app.getSession().getCookies().contains("DSID="));
        // the sign-in screen ends once the session has read the gateway's pages
        host.waitUntil(signIn::isFinishing);
    }

    @Test
    public void hostCheckedUserPassesTheHandshakeAndReachesTheSession() throws Exception {
        Activity signIn = checkHost();
        typePassword(signIn);
        String cookies = app.getSession().getCookies();
        String dsid = cookies.substring(cookies.indexOf("DSID=") + 5).split(";")[0].trim();
        assertTrue(host.gateway.isSessionActive(dsid));
        assertTrue(app.getHostChecker().isEnabled());
        assertFalse(app.getHostChecker().isLimitedConnection());
    }

    @Test
    public void limitedVerdictGivesTheLimitedConnection() throws Exception {
        host.gateway.setHostCheckVerdict(Verdict.LIMITED);
        Activity signIn = checkHost();
        assertTrue(host.gateway.getRequests().contains("GET /dana-na/auth/url_default/remediate.cgi"));
        typePassword(signIn);
        assertTrue(app.getHostChecker().isLimitedConnection());
        assertTrue(host.app.getSharedPreferences("Cookie Preferences", 0).getBoolean("HC_LIMITED_CONN", false));
    }

    @Test
    public void refusedHostCheckEndsTheSignInWithTheHostCheckMessage() throws Exception {
        host.gateway.setHostCheckVerdict(Verdict.REMEDIATE);
        Activity signIn = checkHost();
        host.waitUntil(signIn::isFinishing);
        assertEquals(signIn.getString(R.string.hostcheckExceptionMessage), ShadowToast.getTextOfLatestToast());
        assertNull(app.getSession());
    }
}
