/*
 * Ties one view's visibility to a checkbox or switch. Checked shows the target view; unchecked
 * sets it to GONE, so it takes no layout space.
 */
package net.jalnero.junos.pulse.android.ui;

import android.view.View;
import android.widget.CompoundButton;

final class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {

	private CreateProfileActivity activity;
	private View targetView;
	
	VisibilityToggleListener(CreateProfileActivity activity, View targetView) {
		this.activity = activity;
		this.targetView = targetView;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if (isChecked) {
			this.targetView.setVisibility(View.VISIBLE);
		} else {
			this.targetView.setVisibility(View.GONE);
		}
	}
}
