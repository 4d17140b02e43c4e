/*
 * Static helpers for error handling. getErrorMessage picks text for a Throwable, falling back from
 * its message to a string resource and then to its class name. saveStatus fills the AppState's
 * shared LogRecord and writes it to the database.
 */
package net.jalnero.junos.pulse.android.error;

import android.content.Context;

import net.jalnero.junos.pulse.android.AppState;
import net.jalnero.junos.pulse.android.data.JunosDbAdapter;
import net.jalnero.junos.pulse.android.data.LogRecord;

public final class ErrorUtils {

    private static int verbosity = 1;
    private static int errorCount = 0;

    public static String getErrorMessage(Throwable exception, int errorId, Context ctxt) {
        String error = exception.getMessage();

        try {
            if (error == null) {
                error = ctxt.getResources().getString(errorId);
            }
        } catch (Exception ex) {
            // Reached when the resource lookup throws, for example for an id with no string. The
            // message is still null then, so the class name is used.
            if (error == null) {
                error = exception.getClass().getName();
            }
        }

        return (error);
    }

    public static void saveStatus(String msg, int err, Context ctxt, AppState appState) {
        LogRecord record = appState.getStatusBroadcaster();

        record.populate(msg, err, ctxt);

        JunosDbAdapter db = new JunosDbAdapter(ctxt);
        // Any failure in open, insert or close is swallowed and the record is simply not stored.
        // The nested close makes sure the adapter is not left open.
        try {
            db.open();
            db.insertLog(record);
            db.close();
        }
        catch (Exception ex) {
            try {
                db.close();
            }
            catch (Exception e) {
            }
        }
    }
}
