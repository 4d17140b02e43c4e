/*
 * Receives push-messaging broadcasts and dispatches them by action: registration results update
 * the stored registration id, incoming messages are parsed as JSON and forwarded to RemoteService,
 * and retry broadcasts run registration again. A SERVICE_NOT_AVAILABLE error schedules that retry
 * broadcast through AlarmManager, with a backoff kept in shared preferences that doubles on each
 * such error. A newly received registration id is stored first, then a SoapClient runs on a
 * separate low-priority thread.
 */
package net.jalnero.junos.pulse.android.c2dm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.http.SoapClient;
import net.jalnero.junos.pulse.android.service.RemoteService;

import org.json.JSONObject;

public class C2DMReceiver extends BroadcastReceiver {
    private static final String TAG = "C2DMReceiver";
    private static final String ACTION_RECEIVE =
        "com.google.android.c2dm.intent.RECEIVE";
    private static final String ACTION_REGISTRATION = 
        "com.google.android.c2dm.intent.REGISTRATION";
    private static final String ACTION_RETRY = 
        "com.google.android.c2dm.intent.RETRY";

    private static String EXTRA_REGISTRATION_ID = "registration_id";
    private static String EXTRA_UNREGISTERED = "unregistered";
    private static String EXTRA_ERROR = "error";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than these three is ignored.
        if (intent.getAction().equals(ACTION_REGISTRATION)) {
            handleRegistration(context, intent);
        } else if (intent.getAction().equals(ACTION_RECEIVE)) {
            handleMessage(context, intent);
        } else if (intent.getAction().equals(ACTION_RETRY)) {
            C2DMRegistrar.register(context);
        }
    }
    
    /**
     * Checks run in a fixed order: an unregistered extra wins over an error, and an error wins
     * over a registration id, so only an intent with neither gets its id stored.
     */
    private static void handleRegistration(Context context, Intent intent) {
        String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
        String errorId = intent.getStringExtra(EXTRA_ERROR);
        String unregId = intent.getStringExtra(EXTRA_UNREGISTERED);

        if (unregId != null) {
            FileLogger.debug("GCM removed " + unregId);
            PreferenceStore.setCd2mReg("");

        } else if (errorId != null) {
            FileLogger.debug("GCM Error " + errorId);
            PreferenceStore.setCd2mReg("");

            // Other error ids only clear the stored registration and schedule no retry.
            if ("SERVICE_NOT_AVAILABLE".equals(errorId)) {
                // Schedule a retry and double the backoff for the next one.
                SharedPreferences prefs = context.getSharedPreferences(
                    "com.google.android.c2dm", Context.MODE_PRIVATE
                );
                
                // Example: the first failure waits the 30000 ms default and stores 60000, the next
                // waits 60000 and stores 120000, and so on.
                long backoff = prefs.getLong("backoff", 30000);
                // The same request code and intent give back a matching PendingIntent, so a later
                // set() replaces a pending retry alarm instead of adding another.
                PendingIntent retryPending = PendingIntent.getBroadcast(
                    context, 0, new Intent(ACTION_RETRY), 0
                );
                AlarmManager mgr = 
                    (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // ELAPSED_REALTIME does not wake a sleeping device; the retry is delivered once
                // the device is awake.
                mgr.set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + backoff, retryPending);
                
                SharedPreferences.Editor editor = context.getSharedPreferences(
                    "com.google.android.c2dm", Context.MODE_PRIVATE
                ).edit();
                editor.putLong("backoff", backoff * 2);
                editor.commit();
            }
        } else if (TextUtils.isEmpty(registrationId)) {
            FileLogger.debug("Empty RegID from GCM");

        } else {
            PreferenceStore.setCd2mReg(registrationId);

            SoapClient request = new SoapClient(context, 33);
            // The SoapClient runs on its own thread, so onReceive returns without waiting for it.
            Thread thread = new Thread(request);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }
    
    private static void handleMessage(Context context, Intent intent) {
        FileLogger.debug("Received a message from GCM");
        
        String command;
        
        // A plain "command" extra is preferred; the "data."-prefixed key is read only when it is
        // absent.
        if (intent.hasExtra("command")) {
            command = intent.getStringExtra("command");
        }
        else if (intent.hasExtra("data.command")) {
            command = intent.getStringExtra("data.command");
        }
        else {
            command = null;
        }
        
        if (TextUtils.isEmpty(command)) {
            FileLogger.errorLog("No command was found in the GCM message.");

        } else {
            try {
                JSONObject obj = new JSONObject(command);
                // A command without a "cmd" key makes getString throw, which is caught and logged
                // below, so no service is started.
                String msg = obj.getString("cmd");
    
                FileLogger.debugLog("Parsed a properly formatted command from GCM");
    
                Intent i = new Intent(context, RemoteService.class);
                // The flags value is passed unchanged to RemoteService along with the extras.
                i.setFlags(99);
                i.putExtra("msgbody", msg);
                // The unlock code a lock command may carry.
                i.putExtra("code", obj.optString("code", ""));
                i.putExtra("type", "gcm");
                context.startService(i);
    
            } catch (Exception e) {
                FileLogger.error("Exception parsing GCM message: " + command, e);
            }
        }
    }
}
