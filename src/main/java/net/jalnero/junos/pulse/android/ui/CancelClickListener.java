package net.jalnero.junos.pulse.android.ui;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

	private CreateProfileActivity activity;
	
	CancelClickListener(CreateProfileActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Closes the profile screen without saving anything.
	 */
	@Override
	public final void onClick(View v) {
		this.activity.finish();
	}
}
