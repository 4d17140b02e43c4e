/*
 * Handler for sign-in messages that hides the progress dialog and records that a response arrived.
 * Depending on the code, it then shows the retry dialog or continues the session request.
 */
package net.jalnero.junos.pulse.android.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import net.jalnero.junos.pulse.android.R;

final class SignInHandler extends Handler {

	private SignInActivity activity;

	SignInHandler(SignInActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message msg) {
		boolean timeValidationError = false;
		switch (msg.what) {
			// Code 0 only hides the progress dialog.
			case 0 :
				if (activity.progressDialog.isShowing())
					activity.progressDialog.hide();
				break;

			// Code 6 sets the time-validation flag and falls through to code 1, so both codes
			// share the handling below and differ only in that flag.
			case 6:
				timeValidationError = true;
			case 1 :
				activity.responseReceived = true;
				// A positive arg1 shows the retry dialog. Otherwise the session request continues
				// only when a URL is pending.
				if (msg.arg1 > 0) {
					activity.showRetryDialog();
				} else if (activity.pendingUrl != null) {
					activity.handleSessionRequest(timeValidationError);
				}
				break;

			case 2 :
				String message = String.format(activity.getString(R.string.error_jams_not_reachable), msg.obj);
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				break;
				
			// Code 7 only records that a response was received.
			case 7:
				activity.responseReceived = true;
		}
	}
}
