/*
 * Click listener usable by any Activity: a press calls finish on the activity given to the
 * constructor.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {

	private Activity activity;
	
	CancelClickListener(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Closes the screen without saving anything.
	 */
	@Override
	public final void onClick(View v) {
		this.activity.finish();
	}
}
