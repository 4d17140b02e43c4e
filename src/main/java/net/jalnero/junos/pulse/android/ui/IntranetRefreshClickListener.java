package net.jalnero.junos.pulse.android.ui;

import android.view.View;

final class IntranetRefreshClickListener implements View.OnClickListener {

	private TabIntranetActivity activity;
	
	IntranetRefreshClickListener(TabIntranetActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// Opens the address typed in the URL field.
		this.activity.openLink();
	}
}
