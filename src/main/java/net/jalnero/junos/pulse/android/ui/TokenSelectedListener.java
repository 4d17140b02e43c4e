package net.jalnero.junos.pulse.android.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Makes the serial picked in the spinner the current token. Picking the token already shown
 * leaves its countdown running.
 */
final class TokenSelectedListener implements AdapterView.OnItemSelectedListener {

	private RSASecurIDActivity activity;

	TokenSelectedListener(RSASecurIDActivity activity) {
		this.activity = activity;
	}

	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		final String serial = (String) parent.getItemAtPosition(position);
		if (activity.currentToken != null && activity.currentToken.getSerialNumber().equals(serial)) {
			return;
		}
		activity.currentToken = activity.tokenManager.getToken(serial);
		activity.showCurrentToken();
	}

	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
