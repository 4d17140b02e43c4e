package net.jalnero.junos.pulse.android.ui;

import android.content.Intent;
import android.view.View;

/**
 * Opens the file picker for a token file; its "file_name" result comes back with request code 2.
 */
final class BrowseButtonListener implements View.OnClickListener {

	private RSAImportTokenActivity activity;

	BrowseButtonListener(RSAImportTokenActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		Intent i = new Intent(this.activity, PickFileActivity.class);
		// 2 marks the token file pick, as 0 and 1 mark the certificate picks.
		i.putExtra("extension", 2);
		this.activity.startActivityForResult(i, 2);
	}
}
