package net.jalnero.junos.pulse.android.ui;

import android.content.Intent;
import android.view.View;

/**
 * Opens the file picker for the certificate file; the picked path comes back under request
 * code 3 as "file_name".
 */
final class BrowseClickListener implements View.OnClickListener {

	private InstallCertificateActivity activity;

	BrowseClickListener(InstallCertificateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent i = new Intent(this.activity, PickFileActivity.class);
		// 0 picks a certificate file, as on the profile screen.
		i.putExtra("extension", 0);
		this.activity.startActivityForResult(i, 0x03);
	}
}
