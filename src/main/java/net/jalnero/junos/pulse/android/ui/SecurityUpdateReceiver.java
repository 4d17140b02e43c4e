/*
 * Receives the outcome of an app update check. It refreshes the security activity's app status and
 * shows a long error toast when the reported state is UPDATE_ERROR. It then unregisters the
 * activity's receiver and marks it as no longer registered, so one broadcast is handled per
 * registration.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.service.UpdateState;

final class SecurityUpdateReceiver extends BroadcastReceiver {
	private SecurityActivity activity;
	SecurityUpdateReceiver(SecurityActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent)
	{
	    FileLogger.debug("onReceive calling updateAppUpdate");
	    activity.updateAppStatus();
	    // A missing updateCheckStatus entry gives null, which skips the toast like any non-error
	    // state.
	    UpdateState status = (UpdateState) intent.getExtras().get("updateCheckStatus");
		if(status==UpdateState.UPDATE_ERROR){
			Toast.makeText(activity, activity.getString(R.string.av_updates_proceed_error), Toast.LENGTH_LONG).show();
		}
		//Once the result is received unregister the receiver
		activity.unregisterReceiver(activity.appUpdateReceiver);
		
		// Clearing the flag keeps the activity's record in step with the unregister call above.
		activity.receiverRegistered = false;
	}
}
