/*
 * Cancel listener that dismisses the dialog and then closes the sign-in screen, so backing out of
 * the dialog also leaves sign-in.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.DialogInterface;

final class SignInCancelListener implements DialogInterface.OnCancelListener {

	private SignInActivity activity;

	SignInCancelListener(SignInActivity activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		activity.finish();
	}
}
