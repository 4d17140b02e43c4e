package net.jalnero.junos.pulse.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.data.ProfileRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
    @Test
    public void savesUpdatesAndDeletesProfilesThatTheApplicationHolds() {
        JunosApplication app = (JunosApplication) RuntimeEnvironment.getApplication();
        ConnectionManager connections = new ConnectionManager();

        int id = connections.addConnection("Office", "https://vpn.example.test", "alice", "Users",
            "staff", null, null, "uuid-1");
        assertTrue(id >= 0);
        assertEquals(1, app.getProfiles().size());
        // the first profile becomes the active one
        assertEquals(id, app.getActiveProfileId());
        assertEquals("https://vpn.example.test", app.findProfile(id).getProfileUrl());

        assertTrue(connections.editConnection(id, "Office", "https://vpn2.example.test", "bob",
            "Users", "staff", null, null, false));
        ProfileRecord edited = app.findProfile(id);
        assertEquals("https://vpn2.example.test", edited.getProfileUrl());
        assertEquals("bob", edited.getUsername());

        ProfileRecord second = new ProfileRecord();
        second.setProfileName("Lab");
        second.setProfileUrl("https://lab.example.test");
        assertTrue(connections.saveConnections(Collections.singletonList(second)));
        assertEquals(2, app.getProfiles().size());
        // a second profile does not take the active one over
        assertEquals(id, app.getActiveProfileId());

        assertTrue(connections.removeConnection(id));
        assertNull(app.findProfile(id));
        assertEquals(1, app.getProfiles().size());
        assertFalse(connections.editConnection(id, "Office", "https://x.test", "c", "r", "s",
            null, null, false));
    }
}
