package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import net.jalnero.junos.pulse.android.R;

/**
 * OK of the period dialog: returns the chosen period (hours), the mode it was asked for and the
 * checkbox state to the caller, then closes.
 */
final class OkClickListener implements View.OnClickListener {

	private PeriodicDialogActivity activity;

	OkClickListener(PeriodicDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Intent result = new Intent();
		result.putExtra("period", activity.periodValues[activity.selectedIndex]);
		result.putExtra("mode", PeriodicDialogActivity.selectedMode);
		result.putExtra("checkBox", ((CheckBox) activity.findViewById(R.id.checkbox_id)).isChecked());
		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();
	}
}
