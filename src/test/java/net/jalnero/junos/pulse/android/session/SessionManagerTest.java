package net.jalnero.junos.pulse.android.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.http.SSLUtilities;

import java.util.ArrayList;
import java.util.List;

import net.jalnero.junos.pulse.android.host.Host;
import net.jalnero.xplatform.SessionParameters;
import net.jalnero.xplatform.SessionWebBookmark;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session layer's branches against the gateway pages: start page, VPN off, stale session, untrusted gateway. */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    private Host host;
    private final List<Integer> opened = new ArrayList<>();

    @Before
    public void startServers() throws Exception {
        host = new Host();
    }

    @After
    public void stopServers() {
        System.clearProperty("javax.net.ssl.trustStore");
        host.stop();
    }

    /** Runs the login sequence with the given DSID and returns the session once its listener heard the end. */
    private SessionManager login(String dsid) throws Exception {
        SessionManager session = new SessionManager(host.gateway.getHost(), "test");
        session.setCookies("DSID=" + dsid);
        session.addListener(new SessionListener() {
            @Override
            public void onSessionOpened(SessionManager sm, int code) {
                opened.add(code);
            }

            @Override
            public void onSessionClosed(SessionManager sm, int code) {
            }
        });
        assertTrue(session.login());
        host.waitUntil(() -> !opened.isEmpty());
        return session;
    }

    private static String names(List<?> bookmarks) {
        StringBuilder names = new StringBuilder();
        for (Object bookmark : bookmarks) {
            names.append(((SessionWebBookmark) bookmark).getName()).append(';');
        }
        return names.toString();
    }

    @Test
    public void classicStartPageWithTheVpnOff() throws Exception {
        host.trustGateway();
        host.gateway.setStartTarget("/dana/home/index.cgi");
        host.gateway.setVpnEnabled(false);
        SessionParameters params = login(host.gateway.openSession("user")).getParams();
        assertEquals("[0]", opened.toString());
        assertFalse(params.getVPNEnabled());
        assertTrue(params.getWebEnabled());
        // bookmarks of div#webUserDiv and div#webSystemDiv; the webmail one becomes the email URL
        assertEquals("Intranet Home;", names(params.getCustomBookmarks()));
        assertEquals("Intranet News;", names(params.getRoleBookmarks()));
        assertTrue(params.getEmailURL().endsWith("webmail"));
        assertEquals(36000, params.getMaxTimeout());
    }

    @Test
    public void staleSessionIsSentBackToSignIn() throws Exception {
        host.trustGateway();
        login("0123456789abcdef");
        assertEquals("[1]", opened.toString());
    }

    @Test
    public void untrustedGatewayEndsTheSessionWithItsCertificate() throws Exception {
        login(host.gateway.openSession("user"));
        assertEquals("[3]", opened.toString());
        assertEquals(host.gateway.getCertificate(), SSLUtilities.getUntrustedCert());
        // no request, and so no session cookie, went to the untrusted server
        assertEquals("[]", host.gateway.getRequests().toString());
    }
}
