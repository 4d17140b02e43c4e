/*
 * Tab change listener that, on the security or minimal tab, runs a time check and then acts
 * according to the phone validation mode.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.Intent;
import android.widget.TabHost;

import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

final class HomeTabChangeListener implements TabHost.OnTabChangeListener {

	private HomeActivity activity;

	HomeTabChangeListener(HomeActivity activity) {
		this.activity = activity;
	}

	public final void onTabChanged(String tabId) {
		if ((tabId.equals("security") || tabId.equals("minimal"))) {
			if (DeviceReport.checkTimeAndNotify(activity.getApplicationContext())) {

				// Modes 4 and 5 rebuild the tabs in place, and any other mode opens the validation
				// status screen. Nothing happens when the time check returns false.
				if (PreferenceStore.getPhoneValidationMode() != 4
				&& PreferenceStore.getPhoneValidationMode() != 5)
					activity.startActivity(new Intent(activity, ValidationStatusActivity.class));
				else
					activity.setupTabs();
			}
		}
	}
}
