/*
 * Dialog button listener that dismisses the dialog and posts a ToastRunnable built with this
 * listener to the sign-in screen's UI handler.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.DialogInterface;

final class SignInRetryClickListener implements DialogInterface.OnClickListener {

	final SignInActivity activity;

	SignInRetryClickListener(SignInActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.uiHandler.post(new ToastRunnable(this));
	}
}
