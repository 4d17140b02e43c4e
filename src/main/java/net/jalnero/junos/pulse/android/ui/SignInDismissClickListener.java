/*
 * Dialog button listener that dismisses the dialog and closes the sign-in screen, whatever button
 * was pressed.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.DialogInterface;

final class SignInDismissClickListener implements DialogInterface.OnClickListener {

	private SignInActivity activity;

	SignInDismissClickListener(SignInActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
