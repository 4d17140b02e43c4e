/*
 * Dialog button listener that opens the registration screen with the is_connect_requested extra
 * set. It also sets the sign-in screen's checkPending flag.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.DialogInterface;
import android.content.Intent;

final class SignInRegisterDialogListener implements DialogInterface.OnClickListener {

	private SignInActivity activity;

	SignInRegisterDialogListener(SignInActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, SecurityRegisterActivity.class);
		intent.putExtra("is_connect_requested", true);
		activity.startActivity(intent);
		activity.checkPending = true;
	}
}
