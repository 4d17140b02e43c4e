package net.jalnero.junos.pulse.android.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import net.jalnero.junos.pulse.android.core.PulseNotifications;

/**
 * The app's device administrator. Turning it off raises the admin notification (slot 5); turning
 * it on clears it.
 */
public final class EDMAppAdmin extends DeviceAdminReceiver
{
	@Override
	public final void onEnabled(Context context, Intent intent)
	{
		PulseNotifications.removeNotification(context, 5);
	}

	@Override
	public final void onDisabled(Context context, Intent intent)
	{
		PulseNotifications.showAdminNotification(context);
	}
}
