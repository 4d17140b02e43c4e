package net.jalnero.junos.pulse.android.ui;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Keeps the PIN typed in the dialog and shows the code made with it.
 */
final class PinOkListener implements DialogInterface.OnClickListener {

	private RSASecurIDActivity activity;
	private EditText pinInput;

	PinOkListener(RSASecurIDActivity activity, EditText pinInput) {
		this.activity = activity;
		this.pinInput = pinInput;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.pin = pinInput.getText().toString().trim();
		activity.authenticated = true;
		activity.showCurrentToken();
	}
}
