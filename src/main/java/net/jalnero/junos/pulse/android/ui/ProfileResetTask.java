/*
 * Runnable that blanks the profile screen's status area: it empties the time text, hides the
 * status view and shows the unknown logo.
 */
package net.jalnero.junos.pulse.android.ui;

import android.view.View;

import net.jalnero.junos.pulse.android.R;

final class ProfileResetTask implements Runnable {

	private CreateProfileActivity activity;
	
	ProfileResetTask(CreateProfileActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public final void run() {
		this.activity.timeView.setText(this.activity.getResources().
				getString(R.string.empty));
		this.activity.statusView.setVisibility(View.GONE);
		this.activity.logoView.setImageResource(R.drawable.unknown);
	}
}
