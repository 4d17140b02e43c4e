package net.jalnero.junos.pulse.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Target of the repeating "VolumeChange" alarm that AlarmSounder sets while the alarm sounds:
 * puts the ringer mode and the alarm's stream volume back to the maximum if the user lowered them.
 */
public final class PulseReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if (intent == null || !"VolumeChange".equals(intent.getAction()))
		{
			return;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager == null)
		{
			return;
		}
		if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
		{
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < max)
		{
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
		}
	}
}
