/*
 * Click listener that reads an integer tag from the clicked view and closes the activity only when
 * the tag is 1. Any other tag does nothing.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.view.View;

final class GenericPopupClickListener implements View.OnClickListener {

	private Activity activity;

	GenericPopupClickListener(Activity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		int index = ((Integer) view.getTag()).intValue();
		switch (index) {
		case 1: {
			activity.finish();
		}
		}
	}
}
