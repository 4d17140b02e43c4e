/*
 * Plays a looping alarm sound at full music-stream volume and later undoes it. startAlarm saves
 * the music volume and ringer mode in static fields, forces normal ringer and maximum volume, and
 * starts the player. It also schedules a once-per-second "VolumeChange" broadcast to PulseReceiver
 * and posts notification 6. stopAlarm removes that notification and, if an alarm was started,
 * cancels the broadcast, restores the saved values and releases the player. All state is static,
 * so the two calls pair up across any Context.
 */
package net.jalnero.junos.pulse.android.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;

import net.jalnero.junos.pulse.android.receiver.PulseReceiver;

public final class AlarmSounder
{
    private static MediaPlayer mediaPlayer = null;
    private static AudioManager audioManager = null;
    private static int savedVolume = 0;
    private static int savedRingerMode = 0;
    private static AlarmManager alarmManager;
    private static PendingIntent alarmIntent;

    public static void startAlarm(Context c)
    {
        // Values are saved only on the first start after a stop, so a repeated start does not
        // record the already raised volume as the one to restore.
        if (audioManager == null)
        {
            /*
             * Store current values.
             */
            audioManager = (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            savedRingerMode = audioManager.getRingerMode();
        }

        if (mediaPlayer == null)
        {
            String packageName = c.getPackageName();
            Resources res = c.getResources();
            // Look up the alarm sound by name
            int alarmId = res.getIdentifier("alarm", "raw", packageName);
            mediaPlayer = MediaPlayer.create(c, alarmId);
            mediaPlayer.setLooping(true);
        }

        // Ringer and volume are forced only while the player is idle, so a repeat call during
        // playback just reschedules the broadcast.
        if (mediaPlayer.isPlaying() == false)
        {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                AudioManager.FLAG_SHOW_UI);
            mediaPlayer.start();
        }

        // Start a repeating "VolumeChange" broadcast to PulseReceiver
        if (alarmManager != null)
        {
            // Cancelling the earlier PendingIntent first keeps a single repeating schedule alive
            // across repeated starts.
            alarmManager.cancel(alarmIntent);
        }

        final Intent intent = new Intent(c, PulseReceiver.class);
        intent.setAction("VolumeChange");
        // FLAG_CANCEL_CURRENT replaces any matching PendingIntent, so the schedule below always
        // uses a fresh one.
        alarmIntent = PendingIntent.getBroadcast(c, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        // Broadcast our intent every second
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 0, 1000L, alarmIntent);

        // display a notification
        PulseNotifications.addNotification(c, 6, 0);
        
    }

    public static void stopAlarm(Context c)
    {
        PulseNotifications.removeNotification(c, 6);
        
        // audioManager is non-null only between a start and a stop, so this prevents restoring
        // values or releasing a player that was never set up; savedRingerMode is not reset here.
        if (audioManager != null)
        {
            /*
             * Stop volume check timer, then restore volume.
             */
            if (alarmManager != null)
            {
                alarmManager.cancel(alarmIntent);
            }
            audioManager.setRingerMode(savedRingerMode);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                 savedVolume, AudioManager.FLAG_SHOW_UI);
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }
            mediaPlayer.release();

            /*
             * Clean up.
             */
            audioManager = null;
            mediaPlayer = null;
            savedVolume = 0;
        }
    }
}
