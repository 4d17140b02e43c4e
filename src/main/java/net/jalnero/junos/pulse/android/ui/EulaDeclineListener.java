/*
 * Click handler for the EULA decline button. It stores that the EULA was not accepted, broadcasts
 * device status code 3 through the application context, and closes the activity.
 */
package net.jalnero.junos.pulse.android.ui;

import android.view.View;

import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

final class EulaDeclineListener implements View.OnClickListener {
	private EulaActivity activity;
	
	EulaDeclineListener(EulaActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		PreferenceStore.setEulaAccepted(false);
		DeviceReport.broadcastStatus(activity.getApplicationContext(), 
				3);
		activity.finish();
	}

}
