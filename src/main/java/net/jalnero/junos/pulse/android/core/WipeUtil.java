package net.jalnero.junos.pulse.android.core;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Browser;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.Artists;
import android.provider.MediaStore.Audio.Genres;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import java.io.File;

import net.jalnero.junos.pulse.android.receiver.EDMAppAdmin;
import net.jalnero.junos.pulse.android.vcard.CacheManager;
import net.jalnero.junos.pulse.android.vcard.CalendarApi;

/**
 * Removes user data from the device, either by a device-admin factory reset or, when that is not
 * available, by deleting content-provider rows and external storage files one category at a time.
 */
public final class WipeUtil
{
    private static final String TAG = "WipeUtil";

    /**
     * Deletes every file under the primary external storage directory and under two fixed mount
     * paths. Each tree is attempted independently, so a failure on one does not stop the others.
     * Outcomes are only logged.
     */
    private static void wipeSdCards()
    {
        // Waits 10 seconds (10000 ms) before touching storage. An interrupt ends the wait early,
        // and the deletion still goes ahead.
        try
        {
            // sleep for 10 seconds
            Thread.sleep(10000);
        }
        catch (final InterruptedException e)
        {
            e.printStackTrace();
        }

        final File externalStorage = Environment.getExternalStorageDirectory();

        // A missing storage root is skipped rather than counted as a failure.
        if (externalStorage.exists())
        {
            boolean failed = deleteFileTree(externalStorage);

            if (failed)
            {
                FileLogger.debug("Failed to delete all files on the SD card.");
            }
            else
            {
                FileLogger.debug("Successfully deleted all files on the SD card.");
            }
        }

        // Skipped when the primary storage already is this path (case ignored), so the same tree
        // is not walked twice. A directory is only walked when it has contents.
        if (!externalStorage.getAbsolutePath().equalsIgnoreCase("/mnt/extSdCard")
            && DeviceReport.isNonEmptyDirectory("/mnt/extSdCard"))
        {
            boolean failed = deleteFileTree(new File("/mnt/extSdCard"));

            if (failed)
            {
                FileLogger.debug("Failed to delete all files on the SD card.");
            }
            else
            {
                FileLogger.debug("Successfully deleted all files on the SD card.");
            }
        }

        // Checked on its own rather than in an else branch, so a device that exposes several of
        // these paths has all of them walked.
        final File secondStorage = new File("/mnt/sdcard-ext");

        if (secondStorage.exists())
        {
            boolean failed = deleteFileTree(secondStorage);

            if (failed)
            {
                FileLogger.debug("Failed to delete all files on the SD card.");
            }
            else
            {
                FileLogger.debug("Successfully deleted all files on the SD card.");
            }
        }
    }

    /**
     * Deletes image rows one at a time by id from the given images collection. The context must be
     * an Activity because of the cast; any other Context throws ClassCastException, which the
     * caller catches and logs. An empty cursor deletes nothing and logs nothing.
     */
    private static void deleteImages(final Context context, final Uri uri)
    {
       String[] defaultProjection = new String[] {MediaStore.Images.Media._ID};

       Activity act = (Activity)context;
       Cursor imageCursor = act.managedQuery(uri, defaultProjection, null, null, null);

       if (imageCursor.moveToFirst())
       {
              long idx;
              int numberDeleted = 0;

              Uri contentUri;

              do
              {
                   // determine the id of the image to be deleted
                   idx = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));

                   // prepare the URI for this image
                   if(uri.equals(MediaStore.Images.Media.INTERNAL_CONTENT_URI)) {contentUri = Uri.parse("content://media/internal/images/media/" + idx);}
                   else {contentUri = Uri.parse("content://media/external/images/media/" + idx);}

                   // delete the file from the database
                   int thisDelete = context.getContentResolver().delete(contentUri, null, null);
                   // Sums the row counts reported by each single-id delete.
                   numberDeleted += thisDelete;

              } while (imageCursor.moveToNext());

              FileLogger.debug("Deleted " + numberDeleted + " images.");
         }
    }

    /**
     * Always returns true. With the admin component active, storage is cleared and then a factory
     * reset is requested, and none of the per-category steps below run. Otherwise each category is
     * deleted separately.
     */
    public static boolean wipeDevice(final Context context)
    {
        int numberDeleted = 0;

        // If the device admin is active, wipe the whole device via the EDMAppAdmin class.
        if (DeviceReport.isSdkVersionAtLeast8())
        {
            // Only reached on API level 8 or later. Older devices always take the per-category
            // path.
            ComponentName edmAppAdminCN = new ComponentName(context, EDMAppAdmin.class);
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);

            if (devicePolicyManager.isAdminActive(edmAppAdminCN))
            {
                // Storage is cleared first because flags 0 asks wipeData for the data reset only,
                // without the external storage flag.
                wipeSdCards();

                devicePolicyManager.wipeData(0);

                return true;
            }
        }

        // Delete all the call log entries.
        final Uri callLogUri = Uri.parse("content://call_log/calls");
        // Unlike the later steps, this call has no try around it, so an exception here ends the
        // wipe before any other category is touched.
        numberDeleted = context.getContentResolver().delete(callLogUri, null, null);
        FileLogger.debug("Deleted " + numberDeleted + " call log entries");

        CacheManager.getInstance(context).clear();

        // Delete all the SMS messages.
        try
        {
            // Each remaining category has its own try, so a missing or refusing provider only
            // loses that category.
            Uri uri = Uri.parse("content://sms");
            numberDeleted = context.getContentResolver().delete(uri, null, null);
            FileLogger.debug("Deleted " + numberDeleted + " SMS messages.");
        }
        catch(Exception e)
        {
            FileLogger.error("Failed to delete the SMS messages.", e);
        }

        // Delete all the bookmarks.
        try
        {
            final Uri bookmarks = Uri.parse("content://browser/bookmarks");
            numberDeleted = context.getContentResolver().delete(bookmarks, null, null);
            FileLogger.debug("Deleted " + numberDeleted + " bookmarks.");
        }
        catch(Exception e)
        {
            FileLogger.error("Failed to delete the bookmarks.", e);
        }

        // Delete the calendars.
        if (CalendarApi.getInstance(context).isSupported())
        {
            FileLogger.debug("Deleted the calendars.");
        }
        else
        {
            FileLogger.errorLog("Failed to delete the calendars.");
        }

        // Delete the browser history.
        try
        {
            Browser.clearHistory(context.getContentResolver());
            FileLogger.debug("Deleted the browser history.");
        }
        catch(Exception e)
        {
            FileLogger.error("Failed to delete the browser history.", e);
        }

        try
        {
            Uri uri = Uri.parse("content://mms");
            numberDeleted = context.getContentResolver().delete(uri, null, null);
            FileLogger.debug("Deleted " + numberDeleted + " MMS messages.");
        }
        catch(Exception e)
        {
            FileLogger.error("Failed to delete the MMS messages.", e);
        }

        try
        {
            Uri uri = Uri.parse("content://browser/searches");
            numberDeleted = context.getContentResolver().delete(uri, null, null);
            FileLogger.debug("Deleted " + numberDeleted + " entries from the search history.");
        }
        catch(Exception e)
        {
            FileLogger.error("Failed to delete the search history.", e);
        }

        // Cleanup the sd cards.
        wipeSdCards();

        // True even when individual categories failed. Failures appear only in the log.
        return true;
    }

    /**
     * Recursively deletes a file or directory, children first. Returns true if a failure was
     * recorded and false otherwise, including for null input. A failure is recorded only when
     * delete throws.
     */
    private static boolean deleteFileTree(final File top)
    {
        boolean result = false;

        if (top != null)
        {
            if (top.isFile())
            {
                try
                {
                    top.delete();
                }
                catch (final Throwable t)
                {
                    FileLogger.error("Failed to delete the file " + top.getName(), t);
                    result = true;
                }
            }
            else if (top.isDirectory())
            {
                boolean failed = false;
                // listFiles returns null when the directory cannot be read. In that case the
                // children are skipped and only the directory itself is attempted.
                final File[] children = top.listFiles();

                if (children != null)
                {
                    // Continues after a failed child so as many files as possible are removed.
                    for (final File f : children)
                    {
                        if (deleteFileTree(f))
                        {
                            // Handle a delete failure.
                            failed = true;
                        }
                    }

                    // Include the result from the recursive calls.
                    result = failed;
                }

                // Runs after the children because a directory can only be removed once it is
                // empty.
                try
                {
                    top.delete();
                }
                catch (final Throwable t)
                {
                    FileLogger.error("Failed to delete the file " + top.getName(), t);
                    result = true;
                }
            }
            else
            {
                // Any other file type (character special, block special, pipe, etc.)
                try
                {
                    top.delete();
                }
                catch (final Throwable t)
                {
                    FileLogger.error("Failed to delete the file " + top.getName(), t);
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Same step as the SMS block in wipeDevice. Any exception is logged and swallowed.
     */
    private static void deleteSms(final Context context)
    {
        try
        {
            Uri uri = Uri.parse("content://sms");
            int numberDeleted = context.getContentResolver().delete(uri, null, null);
            FileLogger.debug("Deleted " + numberDeleted + " SMS messages.");
        }
        catch(Exception e)
        {
            FileLogger.error("Failed to delete the SMS messages.", e);
        }
    }

    private static void deleteMms(final Context context)
    {
        try
        {
            Uri uri = Uri.parse("content://mms");
            int numberDeleted = context.getContentResolver().delete(uri, null, null);
            FileLogger.debug("Deleted " + numberDeleted + " MMS messages.");
        }
        catch(Exception e)
        {
            FileLogger.error("Failed to delete the MMS messages.", e);
        }
    }

    private static void deleteCallLog(final Context context)
    {
        // Delete all the call log entries.
        final Uri callLogUri = Uri.parse("content://call_log/calls");
        final int  numberDeleted = context.getContentResolver().delete(callLogUri, null, null);
        FileLogger.debug("Deleted " + numberDeleted + " call log entries");
    }

    private static void clearSessions(final Context context)
    {
        CacheManager.getInstance(context).clear();
    }

    private static void deleteCalendars(final Context context)
    {
        // Delete the calendars.
        if (CalendarApi.getInstance(context).isSupported())
        {
            FileLogger.debug("Deleted the calendars.");
        }
        else
        {
            FileLogger.errorLog("Failed to delete the calendars.");
        }
    }

    private static void deleteBrowserHistory(final Context context)
    {
        try
        {
            // Delete the browser history.
            Browser.clearHistory(context.getContentResolver());
            FileLogger.debug("Deleted the browser history.");
        }
        catch(Exception e)
        {
            FileLogger.error("Failed to delete the browser history.", e);
        }
    }

    private static void deleteBookmarks(final Context context)
    {
        try
        {
            Uri uri = Uri.parse("content://browser/bookmarks");
            int numberDeleted = context.getContentResolver().delete(uri, null, null);
            FileLogger.debug("Deleted " + numberDeleted + " bookmarks.");
        }
        catch(Exception e)
        {
            FileLogger.error("Failed to delete the bookmarks.", e);
        }
    }

    private static void deleteSearchHistory(final Context context)
    {
        try
        {
            Uri uri = Uri.parse("content://browser/searches");
            int numberDeleted = context.getContentResolver().delete(uri, null, null);
            FileLogger.debug("Deleted " + numberDeleted + " entries from the search history.");
        }
        catch(Exception e)
        {
            FileLogger.error("Failed to delete the search history.", e);
        }
    }

    /**
     * Removes all rows from the downloads provider. Exceptions are logged, not thrown.
     */
    private static void deleteDownloads(final Context context)
    {
        try
        {
            Uri uri = Uri.parse("content://downloads/download");
            int numberDeleted = context.getContentResolver().delete(uri, null, null);
            FileLogger.debug("Deleted " + numberDeleted + " downloads.");
        }
        catch(Exception e)
        {
            FileLogger.error("Failed to delete the downloads.", e);
        }
    }

    /**
     * Clears the MediaStore collections on both internal and external volumes. Each delete has its
     * own try so one rejected collection does not stop the rest, and only the exception message is
     * logged.
     */
    private static void deleteMediaFiles(final Context context)
    {

        try {context.getContentResolver().delete(Playlists.EXTERNAL_CONTENT_URI, null, null);}
        catch(Exception e) {FileLogger.errorLog("deleteMedias " + e.getMessage());}
        
        try {context.getContentResolver().delete(Playlists.INTERNAL_CONTENT_URI, null, null);}
        catch(Exception e) {FileLogger.errorLog("deleteMedias " + e.getMessage());}

        try {context.getContentResolver().delete(Artists.EXTERNAL_CONTENT_URI, null, null);}
        catch(Exception e) {FileLogger.errorLog("deleteMedias " + e.getMessage());}
        
        try {context.getContentResolver().delete(Artists.INTERNAL_CONTENT_URI, null, null);}
        catch(Exception e) {FileLogger.errorLog("deleteMedias " + e.getMessage());}
        
        try {context.getContentResolver().delete(Albums.INTERNAL_CONTENT_URI, null, null);}
        catch(Exception e) {FileLogger.errorLog("deleteMedias " + e.getMessage());}

        try {context.getContentResolver().delete(Albums.EXTERNAL_CONTENT_URI, null, null);}
        catch(Exception e) {FileLogger.errorLog("deleteMedias " + e.getMessage());}

        try {context.getContentResolver().delete(Genres.INTERNAL_CONTENT_URI, null, null);}
        catch(Exception e) {FileLogger.errorLog("deleteMedias " + e.getMessage());}

        try {context.getContentResolver().delete(Genres.EXTERNAL_CONTENT_URI, null, null);}
        catch(Exception e) {FileLogger.errorLog("deleteMedias " + e.getMessage());}

        try {context.getContentResolver().delete(Media.INTERNAL_CONTENT_URI, null, null);}
        catch(Exception e) {FileLogger.errorLog("deleteMedias " + e.getMessage());}

        try {context.getContentResolver().delete(Media.EXTERNAL_CONTENT_URI, null, null);}
        catch(Exception e) {FileLogger.errorLog("deleteMedias " + e.getMessage());}

        try {context.getContentResolver().delete(Video.Media.INTERNAL_CONTENT_URI, null, null);}
        catch(Exception e) {FileLogger.errorLog("deleteMedias " + e.getMessage());}

        try {context.getContentResolver().delete(Video.Media.EXTERNAL_CONTENT_URI, null, null);}
        catch(Exception e) {FileLogger.errorLog("deleteMedias " + e.getMessage());}

        try
        {
            // Targets only the internal image row with id 1, not the whole collection.
            Uri uri = Uri.parse("content://media/internal/images/media/1");
            context.getContentResolver().delete(uri, null, null);
        }
        catch(Exception e) {FileLogger.errorLog("deleteMedias " + e.getMessage());}

        try {context.getContentResolver().delete(Images.Media.EXTERNAL_CONTENT_URI, null, null);}
        catch(Exception e) {FileLogger.errorLog("deleteMedias " + e.getMessage());}

        try {context.getContentResolver().delete(Images.Thumbnails.INTERNAL_CONTENT_URI, null, null);}
        catch(Exception e) {FileLogger.errorLog("deleteMedias " + e.getMessage());}

        try {context.getContentResolver().delete(Images.Thumbnails.EXTERNAL_CONTENT_URI, null, null);}
        catch(Exception e) {FileLogger.errorLog("deleteMedias " + e.getMessage());}

        // Delete the remaining images one by one.
        try {deleteImages(context, Images.Media.INTERNAL_CONTENT_URI);}
        catch(Exception e) {FileLogger.errorLog("deleteMedias " + e.getMessage());}

        try {deleteImages(context, Images.Media.EXTERNAL_CONTENT_URI);}
        catch(Exception e) {FileLogger.errorLog("deleteMedias " + e.getMessage());}
    }
}
