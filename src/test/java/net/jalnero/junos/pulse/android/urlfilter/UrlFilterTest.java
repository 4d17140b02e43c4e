package net.jalnero.junos.pulse.android.urlfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Browser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.host.Host;
import net.jalnero.junos.pulse.android.http.ConfigXmlHandler;
import net.jalnero.junos.pulse.android.http.SoapClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * URL filter: the profile turns it on and off; each URL the browser watchers hand on goes through
 * the chain (admin blacklist, then category) and a blocked one sends the browser away.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlFilterTest {
    private Host host;
    private URLFilterService service;
    private FilterChain chain;

    /** The device is activated by the test; the profile of the stand-in server is applied. */
    @Before
    public void applyProfile() throws Exception {
        host = new Host();
        PreferenceStore.setApplicationEnabled(true);
        SoapClient.applyProfile(host.app, SoapClient.call(host.app, 21, null));
        host.idle(Duration.ofMillis(100));
        service = host.service(URLFilterService.class);
        // the chain as the service builds it
        chain = new FilterChain(service);
        chain.addFilter(new AdminBlacklistFilter(service));
        chain.addFilter(new CategoryFilter(service));
        chain.refresh();
    }

    @After
    public void stopServers() {
        host.stop();
    }

    /** The URL as a watcher hands it on: checked on its own thread. */
    private void visit(String url) throws InterruptedException {
        Thread check = new Thread(new UrlCheckTask(new UrlNotifier(chain, host.app), chain, url));
        check.start();
        check.join();
    }

    /** The code of the last filter event in the app's log. */
    private String lastCode() throws Exception {
        List<String> log = Files.readAllLines(new File(host.app.getFilesDir(), "jpulse.log").toPath(),
            StandardCharsets.UTF_8);
        for (int i = log.size() - 1; i >= 0; i--) {
            int at = log.get(i).indexOf(" code=");
            if (log.get(i).contains("URL filter event") && at > 0) {
                return log.get(i).substring(at + 6).split(" ")[0];
            }
        }
        return null;
    }

    private void setAction(String key, int action) {
        service.preferences.edit().putInt(key, action).commit();
        chain.refresh();
    }

    @Test
    public void blacklistedVisitIsBlockedAndTheBrowserSentAway() throws Exception {
        assertTrue(PreferenceStore.isUrlEnabled());
        assertNotNull(service);
        visit("http://Blocked.example.com/page");
        assertEquals("12", lastCode());
        Intent away = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, away.getAction());
        assertEquals("com.android.browser", away.getStringExtra(Browser.EXTRA_APPLICATION_ID));
        assertEquals("about:blank", shadowOf(host.app).getNextStartedActivity().getDataString());

        visit("http://www.example.org/");
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void categoryDecidesByTheServersAnswer() throws Exception {
        // 27 is listed with action block; 12 is not listed; other hosts are uncategorised (153)
        assertTrue(chain.check("http://games.example.com/play"));
        assertEquals("3", lastCode());
        assertFalse(chain.check("http://news.example.com/today"));
        assertEquals("1", lastCode());
        assertFalse(chain.check("http://www.example.org/"));
        assertEquals("6", lastCode());
        host.management.setCategory("www.example.org", 27);
        assertTrue(chain.check("http://www.example.org/"));

        setAction("uncat", 1);
        assertTrue(chain.check("http://other.example.net/"));
        assertEquals("8", lastCode());
        setAction("catAction", 2);
        assertFalse(chain.check("http://games.example.com/play"));
        assertEquals("2", lastCode());
    }

    @Test
    public void withoutCategoryRulesNoCategoryIsListed() throws Exception {
        service.preferences.edit().putInt("catRules.size", 0).commit();
        CategoryFilter filter = new CategoryFilter(service);
        filter.refresh();
        assertFalse(filter.check("http://news.example.com/today"));
        assertEquals("1", lastCode());
    }

    @Test
    public void withoutAnAnswerTheDefaultActionDecides() throws Exception {
        host.management.stop();
        assertFalse(chain.check("http://games.example.com/play"));
        assertEquals("9", lastCode());
        setAction("defaultAction", 1);
        assertTrue(chain.check("http://games.example.com/play"));
        assertEquals("11", lastCode());
        // the blacklist needs no server
        setAction("defaultAction", 0);
        assertTrue(chain.check("https://blocked.example.com"));
    }

    @Test
    public void malformedBlacklistEntryIsSkipped() throws Exception {
        SharedPreferences.Editor edit = service.preferences.edit();
        edit.putInt("adminBlackList.size", 2);
        edit.putString("adminBlackListURL[0]", "*.casino.example");
        edit.putString("adminBlackListURL[1]", "http://ads\\.example\\.com/");
        edit.commit();
        chain.refresh();
        assertTrue(chain.check("https://ADS.example.com/banner"));
        // the old entry is gone, the malformed one blocks nothing: the category filter decides
        assertFalse(chain.check("http://blocked.example.com/"));
        assertFalse(chain.check("http://www.casino.example/"));
    }

    @Test
    public void profileWithoutUrlFilteringStopsTheFilter() throws Exception {
        String profile = SoapClient.call(host.app, 21, null).body;
        new ConfigXmlHandler().parseFullResponse(host.app, profile.replaceAll("<urlFiltering.*</urlFiltering>", ""));
        host.idle(Duration.ofMillis(100));
        assertFalse(PreferenceStore.isUrlEnabled());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
