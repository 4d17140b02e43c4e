package net.jalnero.junos.pulse.android.ui;

import android.view.View;

final class ImportButtonListener implements View.OnClickListener {

	private RSAImportTokenActivity activity;

	ImportButtonListener(RSAImportTokenActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.performImport();
	}
}
