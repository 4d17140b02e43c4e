package net.jalnero.junos.pulse.android.ui;

import android.view.View;

final class IntranetRefreshClickListener implements View.OnClickListener {

	private TabIntranetActivity activity;
	
	IntranetRefreshClickListener(TabIntranetActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// Refresh just runs the activity's startPulse again.
		this.activity.startPulse();
	}
}
