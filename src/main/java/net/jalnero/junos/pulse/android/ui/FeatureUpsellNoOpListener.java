package net.jalnero.junos.pulse.android.ui;

import android.content.DialogInterface;

/**
 * Dialog click listener that does nothing.
 */
final class FeatureUpsellNoOpListener implements DialogInterface.OnClickListener {
	
	private FeatureUpsellActivity activity;

	FeatureUpsellNoOpListener(FeatureUpsellActivity a) {
		activity = a;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Nothing to do
	}

}
