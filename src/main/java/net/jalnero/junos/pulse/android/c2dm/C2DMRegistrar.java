package net.jalnero.junos.pulse.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

/**
 * Asks the push service for a registration id for the stored sender. The answer comes back to
 * C2DMReceiver as a REGISTRATION broadcast.
 */
public final class C2DMRegistrar {
    private static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    private static final String PUSH_SERVICE_PACKAGE = "com.google.android.gsf";

    public static void register(Context context) {
        Intent intent = new Intent(ACTION_REGISTER);
        intent.setPackage(PUSH_SERVICE_PACKAGE);
        // Identifies this application to the push service
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(),
                PendingIntent.FLAG_IMMUTABLE));
        intent.putExtra("sender", PreferenceStore.getGcmSender());
        FileLogger.debug("Registering for push messages");
        context.startService(intent);
    }
}
