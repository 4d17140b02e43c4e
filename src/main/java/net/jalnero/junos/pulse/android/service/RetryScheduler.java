package net.jalnero.junos.pulse.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import java.util.Date;

import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.receiver.AutoRegRetryReceiver;

/**
 * Keeps at most one auto-registration retry alarm pending. Once armed, further scheduleRetry calls
 * do nothing until resetRetry clears mScheduled.
 */
final class RetryScheduler
{
	private long mScheduleTime; // for validating wakeup message received
	private boolean mScheduled; // to flag whether already set the retry schedule
	private RemoteService mService;

	RetryScheduler(RemoteService service)
	{
		mService = service;
		mScheduled = false;
		mScheduleTime = -1;
	}
	
	final synchronized void scheduleRetry()
	{
		// check if already in queue for retry
		if (mScheduled)
		{
			return;				
		}
		
		// check if time diff is not larger than threshold
		// or if the status is failed
		boolean timeWithinThreshold = DeviceReport.checkTimeAndNotify(mService);
		// A failed state (4) schedules a retry even when checkTimeAndNotify reports false.
		boolean failedSync = (PreferenceStore.getAutoRegistrationState() == 4);
		if (!timeWithinThreshold && !failedSync)
		{
			// not failed state nor its time to sync
			// nothing to do
			return;
		}
		else if(!PreferenceStore.hasAutoRegistrationUrl())
		{
			// auto registration url was never set. Nothing to do as well
			return;			
		}
		else if(PreferenceStore.getAutoRegistrationState() == 3)
		{
			return;
		}
		
		// The flag is set before the alarm is armed. All methods are synchronized, so two
		// concurrent callers cannot both arm an alarm.
		mScheduled = true;
		// Set the retry time
		long autoRetryTime = PreferenceStore.getAutoRegistrationRetry();

		// Set up a pending intent to be triggered by AlarmManager
		mScheduleTime = (new Date()).getTime();
		Intent broadcastActionIntent;
		broadcastActionIntent = new Intent(mService, AutoRegRetryReceiver.class);
		// The stamp travels with the broadcast so that isRetryDue can reject an alarm whose stamp
		// no longer matches mScheduleTime.
		broadcastActionIntent.putExtra("scheduleTime", mScheduleTime);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent for this receiver and request
		// code 0, so only the newest alarm fires.
		PendingIntent sender = PendingIntent.getBroadcast(mService, 0, broadcastActionIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		AlarmManager myAlarmService = (AlarmManager)mService.getSystemService(mService.ALARM_SERVICE);
		// The retry preference is used as an absolute wall-clock time. RTC_WAKEUP wakes the device
		// to deliver it.
		myAlarmService.set(AlarmManager.RTC_WAKEUP, autoRetryTime, sender);
	}

	// checks the message specific time to see if
	// it was queued up at the same time
	final synchronized boolean isRetryDue(long messageTime)
	{
		// A messageTime of 0 skips the stamp check. Since mScheduleTime is zeroed below, a
		// repeated stamp is accepted only once.
		if((messageTime != 0) &&
			(mScheduleTime != messageTime))
		{
			return false;
		}
		
		// reset our member variables
		mScheduleTime = 0;

		// check the time threshold along with the status
		// to mark and execute if pending execution
		boolean isDue = false;
		if (DeviceReport.checkTimeAndNotify(mService) || 
			PreferenceStore.getAutoRegistrationState() == 4)
		{
			isDue = true;
		}

		return isDue;
	}

	final synchronized void resetRetry()
	{
		// Clearing the flag lets the next scheduleRetry arm a fresh alarm.
		mScheduled = false;
		
		if(PreferenceStore.isApplicationEnabled() && 
			PreferenceStore.getAutoRegistrationState() != 5)
		{
			mService.sendScheduleRetry();
		}
	}
}
