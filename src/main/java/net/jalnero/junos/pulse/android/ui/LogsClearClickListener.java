/*
 * Clears the log screen: the text view is set to the inactive placeholder first, then the activity
 * clears its stored logs.
 */
package net.jalnero.junos.pulse.android.ui;

import android.view.View;

import net.jalnero.junos.pulse.android.R;

final class LogsClearClickListener implements View.OnClickListener {

	private LogsActivity activity;
	
	LogsClearClickListener(LogsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		this.activity.logView.setText(this.activity.getString(R.string.inactiveText));
		this.activity.clearLogs();
	}

}
