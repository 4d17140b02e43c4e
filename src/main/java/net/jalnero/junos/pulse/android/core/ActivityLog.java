package net.jalnero.junos.pulse.android.core;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.jalnero.junos.pulse.android.R;

/**
 * Appends timestamped entries to app-private files. All state is static, so init must run before
 * any log call; until then appContext is null.
 */
public final class ActivityLog
{
    // The maximum allowed size for a log file. // 2 MB
    private static final long MAX_LOG_SIZE = 2 * 1024 * 1024;

    // The file suffix for old log files.
    private static String BACKUP_SUFFIX = ".old";

    //Output streams for logging
    private static FileOutputStream activityStream;
    private static FileOutputStream autoRemoveStream;

    //Date format for logging
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static Context appContext;


    /**
     * Close the log files, this will cause the remaining logs that may currently be in the buffer
     * to get written to the file.
     * @throws IOException when an error occurs closing files.
     */
    public static void closeStreams() throws IOException
    {
        // Throws NullPointerException if init never ran. If the first close throws, the second
        // stream is left open.
        activityStream.close();
        autoRemoveStream.close();
    }

    /**
     * Must be called to initialize the ActivityLog class. Opens the output streams for app logs.
     * @param context Application context.
     * @throws FileNotFoundException
     */
    public static void init(Context context) throws FileNotFoundException
    {
        // Keeps the application context so the static field never holds on to an Activity.
        appContext = context.getApplicationContext();

        // MODE_APPEND keeps entries from earlier runs instead of truncating them.
        activityStream = appContext.openFileOutput("JunosPulseActivityLog.txt", Context.MODE_APPEND);
        autoRemoveStream = appContext.openFileOutput("AutoRemove.txt", Context.MODE_APPEND);
    }

    /**
     * Log a message to the auto-remove log and to the activity log.
     * @param message message string to be logged.
     */
    public static void logMessage(String message)
    {
        long currentTime = System.currentTimeMillis();
        Date now = new Date(currentTime);

        int formatId;

        String timeStamp = appContext.getString(R.string.lostStolenLogFormat, dateFormat.format(now), message);
        try
        {
            // Reopened lazily when the stream is null, so this write can still go through.
            if (autoRemoveStream == null)
            {
                autoRemoveStream = appContext.openFileOutput("AutoRemove.txt", Context.MODE_APPEND);
            }
            autoRemoveStream.write(timeStamp.getBytes());
        }
        catch (Exception e)
        {
            // A failure here is only logged, and the activity log write below still happens.
            FileLogger.error("Failed to log the message", e);
        }
        formatId = R.string.activityHtmlLogFormat;
        appendToFile("JunosPulseActivityLog.txt", appContext.getString(formatId, dateFormat.format(now), message));
    }


    /**
     * Write a log message to the log files.
     * @param logName Name of the log
     * @param message Message to be written
     */
    private static void appendToFile(String logName, String message)
    {
        try
        {

            File logFile = appContext.getFileStreamPath(logName);
            // Threshold is 2 * 1024 * 1024 = 2,097,152. A length of 2,097,100 plus a 52-character
            // message reaches it. The message is counted in characters, not encoded bytes.
            long size = logFile.length();

            // If the log has been created and the current size plus the new message is larger than
            // the maximum allowed.
            if (logFile.exists() && (size + message.length()) >= ActivityLog.MAX_LOG_SIZE)
            {
                // Close the current stream so the next write goes to a fresh log file.
                if (activityStream != null)
                {
                    activityStream.close();
                    activityStream = null;
                }

                // Create a backup file for the old log.
                File oldLogFile = new File(logFile.getAbsolutePath() + ActivityLog.BACKUP_SUFFIX);

                // Rename the log, overwriting any existing backup copy of the log.
                boolean renameResult = logFile.renameTo(oldLogFile);

                if (!renameResult)
                {
                    Log.e(appContext.getPackageName(), "Unable to make a copy of activity.log");
                }

                // Remove the old log file.
                // This also covers the case when the old log is not successfully copied.
                logFile.delete();
            }

            if (activityStream == null)
            {
                activityStream = appContext.openFileOutput(logName, Context.MODE_APPEND);
            }

            activityStream.write(message.getBytes());
        }
        catch (Exception e)
        {
            FileLogger.error("Failed to log the message", e);
        }


    }

    /**
     * Removes the current activity log and its backup. Files that do not exist are simply not
     * deleted.
     */
    public static void clearLogs(final Context context)
    {
        try
        {
            if (activityStream != null)
            {
                activityStream.close();
            }
        }
        catch (IOException e)
        {
            FileLogger.error("Failed to close the activity log", e);
        }
        activityStream = null;
        context.deleteFile("JunosPulseActivityLog.txt" + ".old");
        context.deleteFile("JunosPulseActivityLog.txt");
    }

    /**
     * Log a message to the activity log.
     * @param message message string to be logged.
     */
    public static void logActivity(String message)
    {
        long currentTime = System.currentTimeMillis();
        Date now = new Date(currentTime);

        int formatId;
        formatId = R.string.activityHtmlLogFormat;

        String timeStamp = appContext.getString(formatId, dateFormat.format(now), message);

        appendToFile("JunosPulseActivityLog.txt", timeStamp);

    }

    public static void clearAutoRemove(final Context context)
    {
        try
        {
            if (autoRemoveStream != null)
            {
                autoRemoveStream.close();
            }
        }
        catch (IOException e)
        {
            FileLogger.error("Failed to close the auto-remove log", e);
        }
        autoRemoveStream = null;
        // Delete the auto-remove log and its backup.
        context.deleteFile("AutoRemove.txt");
        context.deleteFile("AutoRemove.txt" + ".old");
    }

    /**
     * Log an event message to the activity log.
     * @param string message string to be logged.
     */
    private static void logEvent(String string)
    {
        long currentTime = System.currentTimeMillis();
        Date now = new Date(currentTime);
        int formatId;

        formatId = R.string.eventHtmlLogFormat;


        String msg = appContext.getString(formatId, dateFormat.format(now), string);
        appendToFile("JunosPulseActivityLog.txt", msg);
    }

    private static void appendLine(String string)
    {
        appendToFile("JunosPulseActivityLog.txt", string + "\n");
    }

    // Log a detail message to the activity log.
    private static void logDetail(String string)
    {
        int formatId;

        long currentTime = System.currentTimeMillis();
        Date now = new Date(currentTime);

        formatId = R.string.detailHtmlLogFormat;

        String timeStamp = appContext.getString(formatId, dateFormat.format(now), string);
        appendToFile("JunosPulseActivityLog.txt", timeStamp);
    }


    /**
     * Read the old and the current activity log.
     * @return the old log followed by the current log
     */
    private static String readLog(Context context) throws IOException
    {
        // Both files must exist. openFileInput throws FileNotFoundException if either is absent,
        // including the backup before the first rotation.
        boolean isOpen = false;


        // close file stream to be read from
        if ((activityStream != null) && (appContext != null))
        {
            activityStream.close();
            isOpen = true;
        }


        FileInputStream in = context.openFileInput("JunosPulseActivityLog.txt");
        FileInputStream in2 = context.openFileInput("JunosPulseActivityLog.txt" + BACKUP_SUFFIX);


        int available = in.available();
        int oldAvailable = in2.available();

        // Old log bytes go first at offset 0 and the current log follows at offset oldAvailable.
        // For example, 300 old and 120 current bytes make a 420-byte buffer with the current log
        // starting at 300.
        byte[] total1 = new byte[available + oldAvailable];

        // in old log
        in2.read(total1);
        in2.close();

        // in new log
        in.read(total1, oldAvailable, available);
        in.close();

        // re-open file stream
        if (isOpen)
        {
            // Reopened in append mode so later writes extend the file rather than replace it.
            activityStream = appContext.openFileOutput("JunosPulseActivityLog.txt", Context.MODE_APPEND);
        }

        // Decoded with the platform default charset.
        return new String(total1);
    }

}
