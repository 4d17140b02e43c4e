package net.jalnero.junos.pulse.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.host.Host;
import net.jalnero.junos.pulse.android.receiver.PulseReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Anti-theft: the server's push commands (lock, unlock, wipe, alarm, locate) and the anti-theft screen. */
@RunWith(RobolectricTestRunner.class)
public class AntiTheftTest {
    private Host host;

    @Before
    public void activate() throws Exception {
        host = new Host();
        // the device is activated by the test, behind the licence check
        PreferenceStore.setApplicationEnabled(true);
        PreferenceStore.setAtLockActive(true);
        PreferenceStore.setAtWipeActive(true);
        PreferenceStore.setAtScreamActive(true);
        PreferenceStore.setAtLocateActive(true);
    }

    @After
    public void stopServers() {
        host.stop();
    }

    /** A push message of the server, as the push service delivers it. */
    private void push(String command) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        message.setPackage(host.app.getPackageName());
        message.putExtra("command", command);
        host.app.sendBroadcast(message);
        host.idle(Duration.ofMillis(100));
        // the broadcasts the service sends in turn
        host.idle(Duration.ofMillis(100));
    }

    private void enter(LockScreen lock, String code) {
        Host.type(lock, R.id.lock_screen_pin_editText, code);
        lock.findViewById(R.id.lock_screen_unlock_button).performClick();
    }

    @Test
    public void lockShowsTheLockScreenWhichTakesOnlyTheRightCode() throws Exception {
        push("{\"cmd\":\"lock\",\"code\":\"4711\"}");
        LockScreen lock = (LockScreen) host.waitForScreen(LockScreen.class, Duration.ofSeconds(2));
        assertTrue(PreferenceStore.isSimOrDmLocked());
        assertTrue(host.screen(lock, "lock-screen").contains(
            lock.getString(R.string.lock_screen_mesg2, lock.getString(R.string.app_name))));

        enter(lock, "1234");
        assertEquals(lock.getString(R.string.lock_key_check_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        assertTrue(PreferenceStore.isSimOrDmLocked());

        enter(lock, "4711");
        assertTrue(lock.isFinishing());
        assertFalse(PreferenceStore.isSimOrDmLocked());
    }

    @Test
    public void lockWithoutCodeIsLiftedOnlyByTheServersUnlock() throws Exception {
        push("{\"cmd\":\"lock\"}");
        LockScreen lock = (LockScreen) host.waitForScreen(LockScreen.class, Duration.ofSeconds(2));
        assertTrue(host.screen(lock, "lock-screen-no-code").contains(
            lock.getString(R.string.lock_screen_mesg3, lock.getString(R.string.app_name))));
        // a lock screen started by anything else than the lock does not open
        Intent forged = new Intent(host.app, LockScreen.class).putExtra("lockKey", "forged");
        assertTrue(host.show(forged).isFinishing());

        push("{\"cmd\":\"unlock\"}");
        assertTrue(lock.isFinishing());
        assertFalse(PreferenceStore.isSimOrDmLocked());
    }

    @Test
    public void serversUnlockLiftsTheLockScreenADeviceAdminFellBackTo() throws Exception {
        // as device admin without a sufficient device password, a lock without code shows the app's lock screen
        DevicePolicyManager dpm = (DevicePolicyManager) host.app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(PreferenceStore.getAdminComponent());
        push("{\"cmd\":\"lock\"}");
        LockScreen lock = (LockScreen) host.waitForScreen(LockScreen.class, Duration.ofSeconds(2));
        push("{\"cmd\":\"unlock\"}");
        assertTrue(lock.isFinishing());
        assertFalse(PreferenceStore.isSimOrDmLocked());
    }

    @Test
    public void commandsOfInactiveFeaturesAndUnknownCommandsDoNothing() throws Exception {
        PreferenceStore.setAtLockActive(false);
        PreferenceStore.setAtScreamActive(false);
        push("{\"cmd\":\"lock\",\"code\":\"4711\"}");
        push("{\"cmd\":\"alarm\"}");
        push("{\"cmd\":\"selfdestruct\"}");
        push("not json");
        assertFalse(PreferenceStore.isSimOrDmLocked());
        assertNull(host.top());
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) < audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void wipeDeletesMessagesCallsBrowserDataAndStorage() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        photo.getParentFile().mkdirs();
        new FileOutputStream(photo).close();

        push("{\"cmd\":\"wipe\"}");
        // the storage goes last, after a wait of ten seconds
        host.waitUntil(() -> !photo.exists(), Duration.ofSeconds(20));
        List<Uri> deleted = shadowOf(host.app.getContentResolver()).getDeletedUris();
        for (String uri : new String[] {"content://call_log/calls", "content://sms", "content://mms",
                "content://browser/bookmarks", "content://browser/searches"}) {
            assertTrue(uri, deleted.contains(Uri.parse(uri)));
        }
    }

    @Test
    public void alarmSoundsAtFullVolumeUntilStopRestoresIt() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);

        push("{\"cmd\":\"alarm\"}");
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // the user turns it down: the repeating volume check turns it up again
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        new PulseReceiver().onReceive(host.app, new Intent("VolumeChange"));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        push("{\"cmd\":\"stopalarm\"}");
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void locateReportsTheFixToTheServer() throws Exception {
        LocationManager locations = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        push("{\"cmd\":\"locate\"}");

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.137);
        fix.setLongitude(11.575);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        host.waitUntil(() -> host.management.lastRequest("postLocation") != null, Duration.ofSeconds(5));
        String report = host.management.lastRequest("postLocation");
        assertTrue(report, report.contains("<latitude>48.137</latitude>"));
        assertTrue(report, report.contains("<longitude>11.575</longitude>"));
    }

    @Test
    public void antiTheftScreenShowsTheFeaturesAndItsEnrolmentIsRefused() throws Exception {
        PreferenceStore.setAtScreamActive(false);
        PreferenceStore.setAtLockVisible(true);
        PreferenceStore.setAtWipeVisible(true);
        PreferenceStore.setAtScreamVisible(true);
        PreferenceStore.setAtLocateVisible(true);
        PreferenceStore.setDeviceUuid("00000000-0000-4000-8000-000000000001");
        PreferenceStore.setEulaAccepted(true);
        host.launch();
        Activity security = host.tab(host.waitForScreen(HomeActivity.class, Duration.ofSeconds(10)), "security");
        security.findViewById(R.id.antitheft_item).performClick();
        AntiTheftActivity screen = (AntiTheftActivity) host.waitForScreen(AntiTheftActivity.class, Duration.ofSeconds(2));

        String active = host.screen(screen, "antitheft").split(screen.getString(R.string.nonactivemaching))[0];
        assertTrue(active.contains(screen.getString(R.string.activemaching)));
        assertTrue(active.contains(screen.getString(R.string.remotelock)));
        assertTrue(active.contains(screen.getString(R.string.remotelocate)));
        assertFalse(active.contains(screen.getString(R.string.loudscream)));

        screen.findViewById(R.id.gen_keys).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        if (confirm != null) {
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        host.waitUntil(() -> host.management.lastRequest("featureEnroll") != null, Duration.ofSeconds(5));
        // refused: nothing is turned on
        assertFalse(PreferenceStore.isAtScreamActive());
        assertNotNull(screen.findViewById(R.id.gen_keys));
    }
}
