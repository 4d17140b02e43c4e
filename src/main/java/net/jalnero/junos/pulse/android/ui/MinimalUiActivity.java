package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.os.Bundle;

import net.jalnero.junos.pulse.android.R;

/**
 * The only tab of HomeActivity in UI mode 2: the minimal layout, with no feature rows.
 */
public class MinimalUiActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.minimal_layout);
	}
}
