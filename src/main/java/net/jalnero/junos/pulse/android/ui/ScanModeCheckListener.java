/*
 * Checked-change listener for three radio buttons that records the chosen scan option and unchecks
 * the other two, so the buttons behave as one group.
 */
package net.jalnero.junos.pulse.android.ui;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import net.jalnero.junos.pulse.android.R;

final class ScanModeCheckListener implements CompoundButton.OnCheckedChangeListener {

	private ScanDialogActivity activity;

	ScanModeCheckListener(ScanDialogActivity activity) {
		this.activity = activity;
	}

	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		int index = ((Integer) button.getTag()).intValue();
		
		// The view tag 0, 1 or 2 is the option index. Unchecking a button leaves scanOption as it
		// was.
		if (checked)
			activity.scanOption = index;

		// Only a checked event unchecks the others. For example, a button tagged 2 sets scanOption
		// to 2 and unchecks radio0 and radio1, while a call with checked false changes nothing.
		switch (index) {
			case 0 :
				if (checked) {
					((RadioButton) activity.findViewById(R.id.radio1)).setChecked(false);
					((RadioButton) activity.findViewById(R.id.radio2)).setChecked(false);
				}
				break;
			case 1 :
				if (checked) {
					((RadioButton) activity.findViewById(R.id.radio0)).setChecked(false);
					((RadioButton) activity.findViewById(R.id.radio2)).setChecked(false);
				}
				break;
			case 2 :
				if (checked) {
					((RadioButton) activity.findViewById(R.id.radio0)).setChecked(false);
					((RadioButton) activity.findViewById(R.id.radio1)).setChecked(false);
				}
				break;
		}
	}
}
