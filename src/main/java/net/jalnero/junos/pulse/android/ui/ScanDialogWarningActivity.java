/*
 * A popup that confirms a full scan. When the start button is clicked it clears the scan-warning
 * preference if the checkbox is ticked, starts a full scan on the path passed in the "path" intent
 * extra, opens ScanProgress and closes itself. The layout and icon are handed to PopupBaseActivity
 * through the two resource overrides.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.scan.ScanManager;

public class ScanDialogWarningActivity extends PopupBaseActivity implements
		View.OnClickListener {

	/**
	 * Tag value put on the start button and matched in onClick to recognise it.
	 */
	private final static int scanTag = 1;
	private static String pathExtraKey = "path";
	
	private void setupScanButton () {
		Button save = (Button) findViewById(R.id.scan_start);
    	save.setTag(scanTag);
    	save.setOnClickListener(this);
	}
	
	@Override
	protected final int getLayoutResId() {
		return R.layout.scan_warning_popup;
	}

	@Override
	protected final int getIconResId() {
		return R.drawable.icon;
	}

	@Override
	public void onClick(View v) {
		// The tag is unboxed from Integer, so only views given an integer tag should route clicks
		// here.
		int tag = (Integer) v.getTag();
        switch (tag) {
        case scanTag:
        	// Path is null when the launching intent carried no "path" extra, and it is passed to
        	// startFullScan as is.
        	String path = getIntent().getStringExtra(pathExtraKey);
        	final CheckBox scanWarning = (CheckBox) findViewById(R.id.scan_warning);
        	if(scanWarning.isChecked())
        	{
	        	PreferenceStore.clearScanWarning();
        	}
	        ScanManager.startFullScan(getApplicationContext(), null, path);
	        Intent home = new Intent(this, ScanProgress.class);
	        startActivity(home);
	        // Finishing here leaves ScanProgress on top and drops this popup from the back stack.
	        finish();
	        break;
        }
	}
	
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setupScanButton();
	}
}
