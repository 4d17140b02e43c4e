package net.jalnero.junos.pulse.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.bookmarks.Bookmark;
import net.jalnero.junos.pulse.android.host.GatewayTrust;
import net.jalnero.junos.pulse.android.host.Host;
import net.jalnero.junos.pulse.android.session.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.server.GatewayServer;

/** Session screens: intranet bookmarks, history, web pages through the gateway, webmail. */
@RunWith(RobolectricTestRunner.class)
public class IntranetTest {
    private Host host;
    private JunosApplication app;

    @Before
    public void signIn() throws Exception {
        host = new Host();
        app = (JunosApplication) host.app;
        GatewayTrust.trust(host);
        SessionManager session = app.createSession(host.gateway.getHost());
        session.setCookies("DSID=" + host.gateway.openSession("user"));
        session.login();
        host.waitUntil(() -> app.getConnectionState().isConnected());
        assertTrue(app.getConnectionState().isConnected());
    }

    @After
    public void stop() {
        host.stop();
    }

    private Activity open(int button, Class<? extends Activity> screen) throws Exception {
        Activity vpn = host.show(new Intent(app, VPNActivity.class));
        vpn.findViewById(button).performClick();
        return host.waitForScreen(screen, Duration.ofSeconds(2));
    }

    /** The tab's screen, its parent the tab screen as the platform's tab host makes it. */
    private Activity tab(Activity tabs, String tag) {
        Activity screen = host.tab(tabs, tag);
        Shadows.shadowOf(screen).setParent(tabs);
        return screen;
    }

    @Test
    public void bookmarkOpensThePageAndLandsInHistory() throws Exception {
        Activity tabs = open(R.id.intranet, TabIntranetActivity.class);
        ListView list = ((ListActivity) tab(tabs, "bookmarks")).getListView();
        // rows: header, Intranet Home, role header, Intranet News
        list.getAdapter().getView(1, null, list).performClick();
        WebActivity web = (WebActivity) host.waitForScreen(WebActivity.class, Duration.ofSeconds(2));
        waitForTitle(web.webView, "Intranet");
        assertTrue(host.gateway.getRequests().contains("GET /dana/home/launch.cgi?url=http://intranet.example.com/"));

        // an address typed in the address bar goes through the gateway too
        web.addressBar.setText("intranet.example.com/news");
        web.goButton.performClick();
        WebView page = web.webView;
        host.waitUntil(() -> page.getUrl().endsWith("/news"), Duration.ofSeconds(5));
        assertTrue(web.webView.getUrl(), web.webView.getUrl().endsWith("launch.cgi?url=http://intranet.example.com/news"));

        // back leads to the tabs; both visits are in history, the latest first
        web.onBackPressed();
        tabs = host.waitForScreen(TabIntranetActivity.class, Duration.ofSeconds(2));
        list = ((ListActivity) tab(tabs, "history")).getListView();
        host.screen(tabs, "history");
        assertEquals("intranet.example.com/news", ((Bookmark) list.getAdapter().getItem(1)).getName());
        assertEquals("Intranet Home", ((Bookmark) list.getAdapter().getItem(2)).getName());
        // a history row opens its page again
        list.getAdapter().getView(2, null, list).performClick();
        web = (WebActivity) host.waitForScreen(WebActivity.class, Duration.ofSeconds(2));
        assertEquals(app.buildLaunchUrl("http://intranet.example.com/"), web.getIntent().getStringExtra("URL"));
    }

    @Test
    public void addressBoxOpensThePageAndGoOnHistoryClearsIt() throws Exception {
        TabIntranetActivity tabs = (TabIntranetActivity) open(R.id.intranet, TabIntranetActivity.class);
        tabs.urlInput.setText(" intranet.example.com/news");
        tabs.findViewById(R.id.browseRefresh).performClick();
        WebActivity web = (WebActivity) host.waitForScreen(WebActivity.class, Duration.ofSeconds(2));
        assertEquals(app.buildLaunchUrl("http://intranet.example.com/news"), web.getIntent().getStringExtra("URL"));
        assertTrue(tabs.isFinishing());

        tabs = (TabIntranetActivity) open(R.id.intranet, TabIntranetActivity.class);
        ListView list = ((ListActivity) tab(tabs, "history")).getListView();
        assertEquals(2, list.getAdapter().getCount());
        tabs.findViewById(R.id.btnGoURL).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(app.getHistory().isEmpty());
    }

    @Test
    public void webmailShowsTheInboxAndTheSessionTimeLeft() throws Exception {
        EmailActivity email = (EmailActivity) open(R.id.email, EmailActivity.class);
        waitForTitle(email.emailWebView, "Mobile Webmail");
        assertTrue(host.gateway.getRequests().contains("GET /dana/home/launch.cgi?url=http://mail.example.com/webmail"));
        // the gateway's session lasts 10 hours
        String time = ((TextView) email.findViewById(R.id.time_label)).getText().toString();
        assertTrue(time, time.matches(" 09:5\\d:\\d\\d| 10:00:00"));
        assertNotNull(app.getSession());
    }

    @Test
    public void anotherCertificateWithTheSameNamesEndsTheSession() throws Exception {
        // a second stand-in: its own key, the same subject, issuer and dates
        GatewayServer impostor = new GatewayServer();
        impostor.start();
        try {
            host.show(new Intent(app, WebActivity.class).putExtra("URL", impostor.getUrl() + "/"));
            host.waitUntil(() -> !app.getConnectionState().isConnected());
            assertEquals("[]", impostor.getRequests().toString());
        } finally {
            impostor.stop();
        }
    }

    private void waitForTitle(WebView view, String title) throws Exception {
        host.waitUntil(() -> title.equals(view.getTitle()), Duration.ofSeconds(5));
        assertEquals(title, view.getTitle());
    }
}
