/*
 * Persists the current profile, found by the activity's profileId, through profileManager as a
 * one-element list, then closes the screen.
 */
package net.jalnero.junos.pulse.android.ui;

import android.view.View;

import java.util.Collections;

import net.jalnero.junos.pulse.android.JunosApplication;

final class SaveProfileClickListener implements View.OnClickListener {

	private CreateProfileActivity activity;
	
	SaveProfileClickListener(CreateProfileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// singletonList wraps the single profile in an immutable list.
		this.activity.profileManager.saveConnections(Collections.singletonList(
				((JunosApplication) this.activity.getApplicationContext()).findProfile(this.activity.profileId)));
		this.activity.finish();
	}
}
