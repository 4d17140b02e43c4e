/*
 * Runs a notification's action button in PulseNotificationActivity. A non-null intent is either
 * broadcast or started as an activity, and a non-negative id removes the notification. Removing
 * notification 9 or 12 when there is no intent also records the dismissal in PreferenceStore.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.core.PulseNotifications;

final class NotificationActionListener implements View.OnClickListener
{
	private PulseNotificationActivity activity;
	private Intent intent;
	private boolean broadcast;
	private Context context;
	private int notificationId;
	
	NotificationActionListener(PulseNotificationActivity pna, Intent i, boolean b, Context c, int n)
	{
		activity = pna;
		intent = i;
		broadcast = b;
		context = c;
		notificationId = n;
	}
	
	@Override
	public final void onClick(View v)
	{
		if (intent != null)
		{
			// The broadcast flag sends the intent through the stored context instead of starting
			// it from the activity.
			if (broadcast)
			{
				context.sendBroadcast(intent);
			}
			else
			{
				activity.startActivity(intent);
			}
		}
		
		// Clear the notification if an id was provided
		if (notificationId >= 0)
		{
			PulseNotifications.removeNotification(context, notificationId);
			
			// The dismissal flags are only set for buttons without an action; for example, id 12
			// with no intent calls setAppNotRegisteredNotifDismissed.
			if (intent == null)
			{
				if (notificationId == 9)
				{
					PreferenceStore.setAppExpireNotifDismissed(true);
				}
				else if (notificationId == 12)
				{
					PreferenceStore.setAppNotRegisteredNotifDismissed(true);
				}
			}
		}
	}
}
