package net.jalnero.junos.pulse.android.ui;

import net.jalnero.junos.pulse.android.aidl.ResultCallback;

/**
 * Receives the result of the profile update that ProfileActivity starts.
 */
final class ProfileUpdateCallback extends ResultCallback {

	private ProfileActivity activity;

	ProfileUpdateCallback(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(String error) {
		activity.onProfileUpdateResult(error);
	}
}
