/*
 * Receives the result of a registration status request for SecurityRegisterWebActivity. On error
 * it toasts the message and the activity stays open; on success it finishes the activity and
 * starts ValidationStatusActivity. In both cases the progress dialog is cancelled and the callback
 * unregisters itself.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.Intent;
import android.os.RemoteException;
import android.widget.Toast;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.aidl.ResultCallback;

final class RegisterStatusCallback extends ResultCallback
{
	private SecurityRegisterWebActivity activity;
	
	RegisterStatusCallback(SecurityRegisterWebActivity wa)
	{
		activity = wa;
	}

	@Override
	public final void onResult(String error) throws RemoteException
	{
		if (error != null)
		{
			// Show the error
			Toast.makeText(activity, String.format(activity.getString(R.string.policy_status_get_error), error), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Close down this activity, then launch the validation status activity
			activity.finish();
			// finish only schedules the activity's end, so the activity can still start the next
			// one afterwards.
			activity.startActivity(new Intent(activity, ValidationStatusActivity.class));
		}
		
		// Close down the progress dialog
		if (activity.progressDialog != null)
		{
			activity.progressDialog.cancel();
		}
		
		activity.remoteService.unregisterValidationCallback(this);
	}
}
