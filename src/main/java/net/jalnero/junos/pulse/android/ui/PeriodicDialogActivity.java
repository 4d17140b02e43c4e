/*
 * Dialog for picking a period for a given mode. setupViews builds one radio button per value from
 * CommonUtils, using each position as its id, and checks the one that matches the "period" extra.
 * It also shows a checkbox when a "checkBox" label is given. onCheckedChanged keeps selectedIndex
 * in step with the checked button, and the OK and dismiss buttons use listener classes given this
 * activity. onCreate then stretches the window to full width and sets the title.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.util.CommonUtils;

public class PeriodicDialogActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener {

	private RadioButton[] radioButtons = null;
	/**
	 * Static, so the value is shared across instances and is overwritten from the "mode" extra
	 * each time setupViews runs.
	 */
	static int selectedMode = -1;
	/**
	 * Both an index into periodValues and the id of the checked radio button, since the ids equal
	 * the positions.
	 */
	int selectedIndex = 0;
	private static final int buttonTagValue = 1;

	// period values offered for the selected mode
	int[] periodValues;

	private void setupViews() {
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.transPeriod);

		int selectedPeriod = getIntent().getIntExtra("period", 0);

		selectedMode = getIntent().getIntExtra("mode", 0);

		periodValues = CommonUtils.getPeriodValues(selectedMode);
		String[] labels = CommonUtils.getPeriodLabels(this, selectedMode);
		// if defaults are not valid, return
		if (periodValues == null || labels == null) {
			return;
		}
		if (selectedPeriod < 0) {
			// bad period provided so reset to default value
			selectedIndex = 0;
		}

		radioButtons = new RadioButton[periodValues.length];
		// For example, with values such as {15, 30, 60} and a period of 30, selectedIndex becomes
		// 1. A period that is not in the list leaves the index at its initial 0.
		for (int i = 0; i < periodValues.length; i++) {
			if (selectedPeriod == periodValues[i]) {
				selectedIndex = i;
			}

			radioButtons[i] = new RadioButton(this);
			radioButtons[i].setText(labels[i]);
			// Ids equal array positions, so check(selectedIndex) and checkedId can index
			// radioButtons directly.
			radioButtons[i].setId(i);
			radioButtons[i].setTextColor(getResources().getColor(R.color.black));
			radioButtons[i].setButtonDrawable(R.drawable.btn_radio);

			radioGroup.addView(radioButtons[i]);
		}
		radioGroup.check(selectedIndex);

		radioGroup.setOnCheckedChangeListener(this);

		String checkBoxLabel = getIntent().getStringExtra("checkBox");
		if(!TextUtils.isEmpty(checkBoxLabel)) {
			CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox_id);
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setText(checkBoxLabel);
			// The checkbox default comes from preferences only in mode 0, and other modes keep the
			// layout's state.
			if (selectedMode == 0) {
				checkBox.setChecked(PreferenceStore.getCheckBoxDefault());
			}
		}

		((Button) findViewById(R.id.btn_OK))
				.setOnClickListener(new OkClickListener(this));
		((Button) findViewById(R.id.button1))
				.setOnClickListener(new DismissClickListener(this));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		this.selectedIndex = checkedId;

		//Modify the checkbox for Samsung dialog
		boolean isSamsung = getResources().getBoolean(R.bool.is_samsung);
		if(isSamsung) {
			//Get the list of the labels for intervals
			String[] labels = CommonUtils.getPeriodLabels(this, 0);

			//Check if the third option is selected in the dialog
			if(radioButtons[checkedId].getText().equals(labels[2]))
			{
				//uncheck the checkbox
				CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox_id);
				checkBox.setChecked(false);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.periodic_dialog);
		setupViews();
		// Full width, height wrapping the content
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		String title = getIntent().getStringExtra("title");
		setTitle(title);
	}
}
