package net.jalnero.junos.pulse.android.vcard;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.br.model.CalendarEntry;
import net.jalnero.junos.pulse.android.br.model.CalendarEvent;
import net.jalnero.junos.pulse.android.br.model.VCard;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.http.SoapClient;

/**
 * Backs up contacts and calendar events into one file, or restores them from one. Progress,
 * completion and errors are reported as Messages to an optional Handler and are always logged.
 */
public final class BackupTask implements Runnable {
    private static int ACTION_BACKUP = 1;
    private static int ACTION_COMPLETE = 0xFAED;
    private static int ACTION_PROGRESS = 0xFAEE;
    private static int ACTION_ERROR = 0xFAEF;

    /**
     * There are separate locks, so two backups never overlap and two restores never overlap, but a
     * backup and a restore can run at the same time.
     */
    private static Object backupLock = new Object();
    private static Object restoreLock = new Object();
    private static int syncCounter = 0;

    private static String syncIdKey="syncid";
    private static String calendarType="calendar";
    private static String personType="person";
    private static String syncTagV2="sync2";
    private static String syncTag="sync";
    private static String dbFileName="syncdata.db";

    private Handler handler;
    private Context context;
    private int action;

    @Override
    public void run() {
        // 15: backup, 16: restore
        switch (action) {
        // Any action other than 15 or 16 does nothing and posts no status at all.
        case 15:
            synchronized (backupLock) {
                runBackup();
            }
            break;

        case 16:
            synchronized (restoreLock) {
                runRestore();
            }
            break;
        }
    }

    /**
     * The whole backup is built in memory. It is written to "BackupFile" and sent to the management
     * server only when at least one contact or event was processed. An empty result is reported as ACTION_ERROR, not as
     * completion.
     */
    private void runBackup() {
      Bundle data = new Bundle();
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(bo));

      try {
          data.putString("message", context.getString(R.string.backup_get_contacts));
          postStatus(BackupTask.ACTION_PROGRESS, data);

          CacheManager cmgr = CacheManager.getInstance(context);
          List<VCard> contacts = cmgr.writeContacts(writer);
          data.putInt("contactCount", contacts.size());
          int contactCount = contacts.size();

          CalendarApi cApi = CalendarApi.getInstance(context);
          List<CalendarEvent> calendars = cApi.getEvents();
          int eventCount = 0;

          for (CalendarEvent c : calendars) {
              eventCount += c.getEntries().size();
          }
          data.putInt("eventCount", eventCount);

          ContactWriter licWriter = ContactWriter.getInstance();
          data.putString("message", context.getString(R.string.backup_write_contacts));
          postStatus(BackupTask.ACTION_PROGRESS, data);

          int contactsProcessed = 0;
          data.putInt("itemType", 1);
          // Below SDK 5, contacts are written one by one here, with a progress message each.
          // Otherwise no per-contact progress is posted and every contact counts as processed.
          if (Build.VERSION.SDK_INT < 5) {
              data.putInt("contactProcessed", contactsProcessed);
              for (VCard vCard : contacts) {
                  // Each message carries the count done before this contact. After the loop the
                  // value equals contacts.size().
                  data.putInt("contactProcessed", contactsProcessed);
                  data.putString("itemName", vCard.getName());
                  postStatus(BackupTask.ACTION_PROGRESS, data);

                  licWriter.writeContact(vCard, writer);
                  ++contactsProcessed;
                  data.putInt("contactProcessed", contactsProcessed);
              }
          } else {
              contactsProcessed = contactCount;
          }

          data.putInt("itemType", 0);
          int eventsProcessed = 0;
          data.putInt("eventProcessed", 0);
          // Every calendar is opened and closed in the output even when it has no entries. Only
          // entries add to eventsProcessed.
          for (CalendarEvent calendar : calendars) {
              EventWriter.writeCalendar(calendar, writer);
              for (CalendarEntry cEntry : calendar.getEntries()) {
                  data.putString("itemName", cEntry.getName());
                  postStatus(BackupTask.ACTION_PROGRESS, data);

                  EventWriter.writeEntry(cEntry, writer);
                  ++eventsProcessed;
                  data.putInt("eventProcessed", eventsProcessed);
              }
              EventWriter.closeCalendar(writer);
          }

          // Closing flushes the BufferedWriter into bo. Calling toByteArray before this would miss
          // text still held in the buffer.
          writer.close();
          byte[] buffer = bo.toByteArray();

          // On SDK 5 and above, contactsProcessed equals contactCount, so any contact at all is
          // enough to save.
          if (contactsProcessed > 0 || eventsProcessed > 0) {
              DeviceReport.writeFile(context, "BackupFile",
                    new String(buffer));
              // The backup goes to the management server, which gives it back on a restore (16).
              Bundle upload = new Bundle();
              upload.putString("backupData", new String(buffer));
              SoapClient.Reply reply = SoapClient.call(context, 15, upload);
              if (reply.fault)
                  throw new java.io.IOException("Backup refused: " + reply.faultString);

              // The stored counts are the totals read before writing, not the processed counts.
              PreferenceStore.init(context);
              PreferenceStore.setCurrentContactsCount(contactCount);
              PreferenceStore.setCurrentEventsCount(eventCount);
              PreferenceStore.setLastBackupDate(System.currentTimeMillis());

              data.putString("message", context.getString(R.string.backup_done, contactCount, eventCount));
              postStatus(BackupTask.ACTION_COMPLETE, data);
          } else {
              /* If there is nothing to backup, this is an error */
              data.putString("message",
                      context.getString(R.string.backup_nothing));
              data.putBoolean("err", true);
              postStatus(BackupTask.ACTION_ERROR, data);
          }

      } catch (Exception e) {
          data.putString("message", context.getString(R.string.backup_error_generate));
          data.putBoolean("err", true);
          postStatus(BackupTask.ACTION_ERROR, data);

          FileLogger.error("Backup Failed", e);
      }
    }

    /**
     * The status code is sent both as msg.what and as "status". "action" carries this task's own
     * action (15 or 16), not the status. The message is logged even when there is no Handler.
     */
    private void postStatus(int action, Bundle data) {
        FileLogger.debug(data.getString("message"));
        if (handler != null) {
            Message msg = handler.obtainMessage(action);
            data.putInt("action", this.action);
            data.putInt("status", action);
            msg.setData(new Bundle(data));
            handler.sendMessage(msg);
        }
    }

    /**
     * The whole file is parsed before anything is saved, and contacts are saved before calendars.
     * A failure part way leaves the earlier items saved, and the result is still reported as
     * ACTION_ERROR.
     */
    private void runRestore() {
      Bundle data = new Bundle();
      try {
        CacheManager cmgr = CacheManager.getInstance(context);
        CalendarApi cApi = CalendarApi.getInstance(context);
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.openFileInput("RestoreFile")));

        BackupParser parser = new BackupParser();
        try {
            parser.parse(reader);
        } finally {
            reader.close();
        }

        data.putString("message",
                context.getString(R.string.restore_contacts));
        postStatus(BackupTask.ACTION_PROGRESS, data);

        List<VCard> contacts = parser.getContacts();
        for (VCard vCard : contacts) {
            cmgr.saveContact(vCard);
        }

        data.putString("message", context.getString(R.string.restore_calendars));
        postStatus(BackupTask.ACTION_PROGRESS, data);
        List<CalendarEvent> calendars = parser.getCalendars();
        for (CalendarEvent calendar : calendars) {
            cApi.addEvent(calendar);
        }

        data.remove("message");
        postStatus(BackupTask.ACTION_COMPLETE, data);

      } catch (Exception ex) {
          FileLogger.error("Failed to restore the data", ex);

          data.putString("message", context.getString(R.string.restore_error));
          data.putBoolean("err", true);
          postStatus(BackupTask.ACTION_ERROR, data);
      }
    }

    /**
     * Defaults to a backup with no Handler, so progress only reaches the log.
     */
    public BackupTask(Context context) {
        this(context, null, 15);
    }

    public BackupTask(Context context, Handler handler, int action) {
        this.handler = handler;
        this.context = context;
        this.action = action;
    }

}
