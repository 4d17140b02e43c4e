package net.jalnero.junos.pulse.android.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

/**
 * The import button is enabled only while the serial field holds more than blanks.
 */
final class SerialTextWatcher implements TextWatcher {

	private RSAImportTokenActivity activity;
	private Button importButton;

	SerialTextWatcher(RSAImportTokenActivity activity, Button importButton) {
		this.activity = activity;
		this.importButton = importButton;
	}

	public final void afterTextChanged(Editable s) {
		importButton.setEnabled(s.toString().trim().length() > 0);
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
