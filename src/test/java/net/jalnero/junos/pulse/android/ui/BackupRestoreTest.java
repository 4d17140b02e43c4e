package net.jalnero.junos.pulse.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.aidl.BackupCallbackStub;
import net.jalnero.junos.pulse.android.aidl.RemoteScanBinder;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.host.CalendarProvider;
import net.jalnero.junos.pulse.android.host.ContactsProvider;
import net.jalnero.junos.pulse.android.host.Host;
import net.jalnero.junos.pulse.android.service.RemoteService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Backup of contacts and calendar events to the management server from the Security tab, and their restore. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    private static final String WEEKLY = "FREQ=WEEKLY;INTERVAL=1;WKST=SU;BYDAY=MO,WE;COUNT=10";
    private Host host;
    private ContentResolver resolver;

    @Before
    public void activate() throws Exception {
        host = new Host();
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        resolver = host.app.getContentResolver();
        PreferenceStore.setEulaAccepted(true);
        // behind the activation check: the test's own state
        PreferenceStore.setApplicationEnabled(true);
        PreferenceStore.setBackupVisible(true);
        PreferenceStore.setBackupActive(true);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void backupFromTheSecurityTabThenRestoreBringsContactsAndEventBack() throws Exception {
        long ann = contact("Ann Lee", "Ann", "Lee");
        data(ann, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, "+15550100",
            CommonDataKinds.Phone.TYPE, "2");
        data(ann, CommonDataKinds.Email.CONTENT_ITEM_TYPE, CommonDataKinds.Email.ADDRESS, "ann@example.com",
            CommonDataKinds.Email.TYPE, "2");
        long bo = contact("Bo Park", "Bo", "Park");
        data(bo, CommonDataKinds.Organization.CONTENT_ITEM_TYPE, CommonDataKinds.Organization.COMPANY, "Acme",
            CommonDataKinds.Organization.TITLE, "Engineer", CommonDataKinds.Organization.TYPE, "1");
        data(bo, CommonDataKinds.Note.CONTENT_ITEM_TYPE, CommonDataKinds.Note.NOTE, "met at the fair");
        ContentValues calendar = new ContentValues();
        calendar.put(Calendars.CALENDAR_DISPLAY_NAME, "Work");
        ContentValues event = new ContentValues();
        event.put(Events.CALENDAR_ID, ContentUris.parseId(resolver.insert(Calendars.CONTENT_URI, calendar)));
        event.put(Events.TITLE, "Team meeting");
        event.put(Events.DESCRIPTION, "plans");
        event.put(Events.EVENT_LOCATION, "Room 4");
        event.put(Events.DTSTART, 1357570800000L);
        event.put(Events.DURATION, "P3600S");
        event.put(Events.ALL_DAY, 0);
        event.put(Events.RRULE, WEEKLY);
        resolver.insert(Events.CONTENT_URI, event);
        List<String> before = phoneData();

        // Security tab → backup screen → progress (the warning is off by default), which runs the backup through the service
        Activity security = securityTab();
        security.findViewById(R.id.backup_item).performClick();
        Activity screen = host.waitForScreen(BackupAndRestoreActivity.class, Duration.ofSeconds(2));
        screen.findViewById(R.id.backup_now_button).performClick();
        Activity progress = host.waitForScreen(BackupProgress.class, Duration.ofSeconds(2));
        host.waitUntil(progress::isFinishing);
        assertEquals(progress.getString(R.string.backup_done, 2, 1), ShadowToast.getTextOfLatestToast());
        String stored = host.management.getStoredBackup();
        assertEquals(2, stored.split("BEGIN:VCARD").length - 1);
        assertTrue(stored, stored.contains("RRULE:W1 MO WE #10"));

        // the backup screen opened again shows the counts and the last backup
        security.findViewById(R.id.backup_item).performClick();
        Activity again = host.waitForScreen(BackupAndRestoreActivity.class, Duration.ofSeconds(2));
        assertFalse(host.screen(again, "backup-done").contains(again.getString(R.string.restore_last_backup,
            again.getString(R.string.restore_backup_never))));
        assertEquals("2", ((TextView) again.findViewById(R.id.backup_contactCount)).getText().toString());
        assertEquals("1", ((TextView) again.findViewById(R.id.backup_eventCount)).getText().toString());

        // cleared, then restored from the server's copy
        resolver.delete(RawContacts.CONTENT_URI, null, null);
        resolver.delete(Events.CONTENT_URI, null, null);
        assertEquals(1, phoneData().size());
        assertEquals(0xFAED, restore().getInt("status"));
        assertEquals(before, phoneData());
    }

    @Test
    public void emptyPhoneAndNoBackupOnTheServerAreErrors() throws Exception {
        Activity progress = host.show(new Intent(host.app, BackupProgress.class));
        host.waitUntil(progress::isFinishing);
        assertEquals(progress.getString(R.string.backup_nothing), ShadowToast.getTextOfLatestToast());
        assertNull(host.management.getStoredBackup());

        Bundle result = restore();
        assertTrue(result.getBoolean("err"));
        assertEquals(0xFAEF, result.getInt("status"));
    }

    /** Restores through the service's binder; the restore listeners' last status, done or error. */
    private Bundle restore() throws Exception {
        List<Bundle> statuses = new CopyOnWriteArrayList<>();
        RemoteScanBinder service = (RemoteScanBinder) host.service(RemoteService.class).onBind(new Intent());
        service.restoreBackup("token-1", new BackupCallbackStub() {
            @Override public void onStatus(Bundle data) { statuses.add(data); }
            @Override public void onFinished(Bundle data) { statuses.add(data); }
        });
        host.waitUntil(() -> statuses.stream().anyMatch(b -> b.getInt("status") == 0xFAED || b.getBoolean("err")));
        return statuses.get(statuses.size() - 1);
    }

    private long contact(String display, String given, String family) {
        long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        data(raw, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, CommonDataKinds.StructuredName.DISPLAY_NAME,
            display, CommonDataKinds.StructuredName.GIVEN_NAME, given, CommonDataKinds.StructuredName.FAMILY_NAME, family);
        return raw;
    }

    private void data(long raw, String mime, String... columnsAndValues) {
        ContentValues row = new ContentValues();
        row.put(Data.RAW_CONTACT_ID, raw);
        row.put(Data.MIMETYPE, mime);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        resolver.insert(Data.CONTENT_URI, row);
    }

    /** Every contact data row and event of the phone, without their ids, in a fixed order. */
    private List<String> phoneData() {
        List<String> rows = new ArrayList<>();
        read(rows, Data.CONTENT_URI, new String[] { Data.MIMETYPE, Data.IS_PRIMARY, Data.DATA1, Data.DATA2,
            Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6, Data.DATA7, Data.DATA8, Data.DATA9, Data.DATA10 },
            Data.DATA1);
        read(rows, Calendars.CONTENT_URI, new String[] { Calendars.CALENDAR_DISPLAY_NAME }, null);
        read(rows, Events.CONTENT_URI, new String[] { Events.TITLE, Events.DESCRIPTION, Events.EVENT_LOCATION,
            Events.DTSTART, Events.DURATION, Events.ALL_DAY, Events.RRULE }, null);
        return rows;
    }

    private void read(List<String> rows, Uri uri, String[] columns, String order) {
        try (Cursor c = resolver.query(uri, columns, null, null, order)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < columns.length; i++) {
                    row.append(columns[i]).append('=').append(c.getString(i)).append(' ');
                }
                rows.add(row.toString());
            }
        }
    }

    private Activity securityTab() throws Exception {
        host.launch();
        return host.tab(host.waitForScreen(HomeActivity.class, Duration.ofSeconds(10)), "security");
    }
}
