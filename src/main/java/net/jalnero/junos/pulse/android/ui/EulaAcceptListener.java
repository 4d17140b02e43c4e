/*
 * Click handler for the EULA accept button. It records acceptance, opens the launch screen with
 * any extras the EULA activity received, then closes the EULA activity.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.Intent;
import android.view.View;

import net.jalnero.junos.pulse.android.core.PreferenceStore;

final class EulaAcceptListener implements View.OnClickListener {
	private EulaActivity activity;
	
	EulaAcceptListener(EulaActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		PreferenceStore.setEulaAccepted(true);
		Intent intent = new Intent(activity, LaunchActivity.class);
		// Extras are copied only when present, so the launch screen sees the same data that
		// reached the EULA screen.
		if (activity.extras != null) {
			intent.putExtras(activity.extras);
		}
		activity.startActivity(intent);
		activity.finish();
	}

}
