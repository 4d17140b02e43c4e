package net.jalnero.junos.pulse.android.ui;

import android.view.View;

/**
 * Cancel of the period dialog: closes without a result, so the caller gets RESULT_CANCELED.
 */
final class DismissClickListener implements View.OnClickListener {

	private PeriodicDialogActivity activity;

	DismissClickListener(PeriodicDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
