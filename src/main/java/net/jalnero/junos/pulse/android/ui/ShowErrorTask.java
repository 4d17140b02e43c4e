/*
 * Reports a failed connection in SignInActivity. It toasts unless quietMode is set and saves the
 * exception's message through ErrorUtils with status 1. It then hides the progress dialog and
 * makes the profile spinner clickable again, undoing DisableButtonTask.
 */
package net.jalnero.junos.pulse.android.ui;

import android.widget.Toast;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.error.ErrorUtils;

final class ShowErrorTask implements Runnable
{
	private SignInActivity activity;
	private Exception exception;
	
	ShowErrorTask(SignInActivity si, Exception e)
	{
		activity = si;
		exception = e;
	}
	
	@Override
	public final void run()
	{
		if (!activity.quietMode)
		{
			Toast.makeText(activity, activity.getString(R.string.live_errors) +
	        activity.getString(R.string.cancelled), Toast.LENGTH_LONG).show();
		}
		ErrorUtils.saveStatus(ErrorUtils.getErrorMessage(exception,
	        R.string.connect_error, activity), 1, activity,
	        activity.getAppState());
		activity.progressDialog.hide();
		activity.profileSpinner.setClickable(true);
	}
}
