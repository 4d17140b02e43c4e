package net.jalnero.junos.pulse.android.ui;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * The Enter key in the PIN field does what the dialog's OK button does.
 */
final class PinKeyListener implements View.OnKeyListener {

	private RSASecurIDActivity activity;
	private EditText pinInput;
	private AlertDialog dialog;

	PinKeyListener(RSASecurIDActivity activity, EditText pinInput, AlertDialog dialog) {
		this.activity = activity;
		this.pinInput = pinInput;
		this.dialog = dialog;
	}

	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_ENTER) {
			return false;
		}
		// Only the key release acts, so one press enters the PIN once.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			activity.pin = pinInput.getText().toString().trim();
			activity.authenticated = true;
			dialog.dismiss();
			activity.showCurrentToken();
		}
		return true;
	}
}
