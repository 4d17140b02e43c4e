package net.jalnero.junos.pulse.android.ui;

import android.widget.Toast;

import net.jalnero.junos.pulse.android.R;

/**
 * Tells the user the import failed; the fields keep their input for another try.
 */
final class ImportFailedRunnable implements Runnable {

	private RSAImportTokenActivity activity;

	ImportFailedRunnable(RSAImportTokenActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		Toast.makeText(activity, activity.getString(R.string.failed), Toast.LENGTH_LONG).show();
	}
}
