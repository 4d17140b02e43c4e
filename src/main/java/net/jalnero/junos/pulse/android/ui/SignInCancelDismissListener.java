/*
 * Cancel listener that only dismisses the cancelled dialog and leaves the sign-in screen open,
 * unlike SignInCancelListener.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.DialogInterface;

final class SignInCancelDismissListener implements DialogInterface.OnCancelListener {

	private SignInActivity activity;

	SignInCancelDismissListener(SignInActivity activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
}
