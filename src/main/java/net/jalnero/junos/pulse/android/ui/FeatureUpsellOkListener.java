package net.jalnero.junos.pulse.android.ui;

import android.content.DialogInterface;

/**
 * Dialog click listener that starts the activity's background task.
 */
final class FeatureUpsellOkListener implements DialogInterface.OnClickListener {
	
	private FeatureUpsellActivity activity;

	FeatureUpsellOkListener(FeatureUpsellActivity a) {
		activity = a;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.startBackgroundTask();
	}

}
