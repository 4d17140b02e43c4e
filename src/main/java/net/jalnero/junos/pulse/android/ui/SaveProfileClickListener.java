package net.jalnero.junos.pulse.android.ui;

import android.view.View;

final class SaveProfileClickListener implements View.OnClickListener {

	private CreateProfileActivity activity;
	
	SaveProfileClickListener(CreateProfileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// Saves under the activity's current profileId, then closes the screen.
		this.activity.profileManager.saveProfile(this.activity.profileId);
		this.activity.finish();
	}
}
