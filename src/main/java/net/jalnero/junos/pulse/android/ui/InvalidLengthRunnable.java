package net.jalnero.junos.pulse.android.ui;

import android.widget.Toast;

import net.jalnero.junos.pulse.android.R;

/**
 * Tells the user the token string is not 81 characters long.
 */
final class InvalidLengthRunnable implements Runnable {

	private RSAImportTokenActivity activity;

	InvalidLengthRunnable(RSAImportTokenActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		Toast.makeText(activity, activity.getString(R.string.token_import_badlength), Toast.LENGTH_LONG).show();
	}
}
