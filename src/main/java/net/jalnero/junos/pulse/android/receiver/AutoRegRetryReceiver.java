package net.jalnero.junos.pulse.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.jalnero.junos.pulse.android.service.RemoteService;

/**
 * Auto-registration retry. Reached by the retry alarm of RetryScheduler (long extra
 * "scheduleTime", the alarm's stamp) and by the app's own broadcasts asking to register again
 * (no stamp). Either way the RemoteService does the work: it checks an alarm's stamp against the
 * pending retry, and registers through the identity server.
 */
public final class AutoRegRetryReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		Intent service = new Intent(context, RemoteService.class);
		// 0 stands for "no stamp": a request to register now.
		service.putExtra("scheduleTime", intent == null ? 0L : intent.getLongExtra("scheduleTime", 0L));
		context.startService(service);
	}
}
