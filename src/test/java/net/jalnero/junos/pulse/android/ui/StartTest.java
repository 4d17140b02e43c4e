package net.jalnero.junos.pulse.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.time.Duration;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.host.Host;
import net.jalnero.junos.pulse.android.host.HtmlUnitWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

/** The start: launcher, EULA, home with its tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private Host host;

    @Before
    public void startServers() throws Exception {
        host = new Host();
    }

    @After
    public void stopServers() {
        host.stop();
    }

    @Test
    public void eulaFirstThenHomeWithBothTabs() throws Exception {
        host.launch();
        Activity eula = host.waitForScreen(EulaActivity.class, Duration.ofSeconds(10));
        // the agreement's own text, from the app's asset
        HtmlUnitWebView terms = Shadow.extract(eula.findViewById(R.id.eula_web_view));
        host.waitUntil(() -> terms.text().contains("By accepting, you agree"));
        assertTrue(host.screen(eula, "eula").contains(eula.getString(R.string.title_eula)));

        // declining ends the app
        eula.findViewById(R.id.eula_decline_btn).performClick();
        host.idle(Duration.ofMillis(100));
        assertNull(host.top());

        // the next start shows the EULA again; accepting it reaches home
        host.launch();
        eula = host.waitForScreen(EulaActivity.class, Duration.ofSeconds(2));
        eula.findViewById(R.id.eula_accept_btn).performClick();
        HomeActivity home = (HomeActivity) host.waitForScreen(HomeActivity.class, Duration.ofSeconds(2));
        String shown = host.screen(home, "home");
        // both tab indicators show; a tap on one switches the tab
        assertTrue(shown, shown.contains(home.getString(R.string.home_vpn_text)) && shown.contains(home.getString(R.string.security_title)));
        home.getTabWidget().getChildTabViewAt(1).performClick();
        assertEquals("security", home.getTabHost().getCurrentTabTag());
        // the tabs show their first state
        Activity vpn = host.tab(home, "vpn");
        assertEquals(VPNActivity.class, vpn.getClass());
        host.screen(vpn, "vpn-tab");
        Activity security = host.tab(home, "security");
        assertEquals(SecurityActivity.class, security.getClass());
        host.screen(security, "security-tab");

        // a second start goes straight home
        home.finish();
        host.launch();
        host.waitForScreen(HomeActivity.class, Duration.ofSeconds(2));
    }
}
