package net.jalnero.junos.pulse.android.ui;

import android.view.View;

/**
 * Any of the import-mode radio buttons switches the fields to that mode.
 */
final class RadioClickListener implements View.OnClickListener {

	private RSAImportTokenActivity activity;

	RadioClickListener(RSAImportTokenActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.updateFieldVisibility();
	}
}
