package net.jalnero.junos.pulse.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.data.ProfileRecord;
import net.jalnero.junos.pulse.android.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Connection profiles from the VPN tab: add, edit, make default, start again, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilesTest {
    private Host host;

    @Before
    public void startServers() throws Exception {
        host = new Host();
    }

    @After
    public void stopServers() {
        host.stop();
    }

    static Activity addProfile(Host host, Activity from, int opener, String name, String url) throws Exception {
        from.findViewById(opener).performClick();
        host.idle(Duration.ofMillis(100));
        Activity create = host.waitForScreen(CreateProfileActivity.class, Duration.ofSeconds(2));
        Host.type(create, R.id.name, name);
        Host.type(create, R.id.url, url);
        Host.type(create, R.id.username, "user");
        Host.type(create, R.id.realm, "Users");
        create.findViewById(R.id.save_button).performClick();
        host.idle(Duration.ofMillis(100));
        return create;
    }

    /** Opens the saved connections from the VPN tab. */
    static ProfileActivity list(Host host, Activity vpn) throws Exception {
        host.idle(Duration.ofMillis(100));
        vpn.findViewById(R.id.vpn_connections).performClick();
        return (ProfileActivity) host.waitForScreen(ProfileActivity.class, Duration.ofSeconds(2));
    }

    @Test
    public void addEditMakeDefaultDelete() throws Exception {
        JunosApplication app = (JunosApplication) host.app;
        Activity vpn = host.show(new Intent(host.app, VPNActivity.class));
        // no profile yet: Connections opens the empty form
        assertTrue(addProfile(host, vpn, R.id.vpn_connections, "office", host.gateway.getSignInUrl()).isFinishing());
        assertEquals(1, app.getProfiles().size());
        ProfileRecord first = app.getProfiles().get(0);
        assertEquals(first.getProfileId(), app.getActiveProfileId());

        addProfile(host, list(host, vpn), R.id.create_profile_button, "lab", "lab.example.com");
        assertEquals(2, app.getProfiles().size());
        ProfileRecord second = app.getProfiles().get(1);
        assertEquals("https://lab.example.com", second.getProfileUrl());

        // a tap opens the profile for editing
        ListView rows = list(host, vpn).findViewById(R.id.profile_list);
        host.screen(host.top(), "profiles");
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Activity edit = host.waitForScreen(CreateProfileActivity.class, Duration.ofSeconds(2));
        assertEquals("lab", ((EditText) edit.findViewById(R.id.name)).getText().toString());
        Host.type(edit, R.id.name, "lab2");
        edit.findViewById(R.id.update_button).performClick();
        assertEquals("lab2", app.findProfile(second.getProfileId()).getProfileName());

        rows = list(host, vpn).findViewById(R.id.profile_list);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        edit = host.waitForScreen(CreateProfileActivity.class, Duration.ofSeconds(2));
        edit.findViewById(R.id.set_default_button).performClick();
        assertEquals(second.getProfileId(), app.getActiveProfileId());

        // the app started again lists the saved profiles and the default
        app.onCreate();
        assertNotNull(app.findProfile(first.getProfileId()));
        assertEquals("lab2", app.findProfile(second.getProfileId()).getProfileName());
        assertEquals(second.getProfileId(), app.getActiveProfileId());

        // a long press shows the details, whose delete button removes the profile
        rows = list(host, vpn).findViewById(R.id.profile_list);
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
        Activity details = host.waitForScreen(ViewProfileActivity.class, Duration.ofSeconds(2));
        host.screen(details, "profile-details");
        details.findViewById(R.id.delete_button).performClick();
        assertNull(app.findProfile(second.getProfileId()));
        // another profile (the highest id left) becomes the default
        assertNotNull(app.findProfile(app.getActiveProfileId()));
    }
}
