/*
 * Runnable that empties the status text, hides the detail text and shows the unknown icon on the
 * status screen.
 */
package net.jalnero.junos.pulse.android.ui;

import android.view.View;

import net.jalnero.junos.pulse.android.R;

//very simple task to reset ui elements to initial state.
final class StatusResetTask implements Runnable {
    private StatusActivity activity;
	
	StatusResetTask(StatusActivity activity) {
		this.activity = activity; 
	}
	
	
	@Override
	public final void run() {
		this.activity.statusText.setText(this.activity.getResources().
				getString(R.string.empty));
		this.activity.detailText.setVisibility(View.GONE);
		this.activity.statusIcon.setImageResource(R.drawable.unknown);
	}
}
