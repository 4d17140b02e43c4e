/*
 * Shows the live progress and the final results of a scan driven by ScanManager. On resume it
 * attaches a Handler to ScanManager and detaches it on pause, so messages only arrive while the
 * screen is in front. If no scan is running at resume, it jumps to the antivirus or home screen
 * and finishes. handleScanMessage dispatches each message: a start puts the bar into indeterminate
 * mode, progress switches it to determinate, and completion fills the bar and turns the done
 * button from cancel into a results button. A completed scan that was started periodically but is
 * no longer due also raises a popup warning about the scan schedule.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.core.PulseNotifications;
import net.jalnero.junos.pulse.android.scan.ScanManager;

public class ScanProgress extends Activity {

	TextView statusText;
	TextView countText;
	ProgressBar progressBar;
	TextView summaryText;
    TextView infectedText;
	/**
	 * The same done_button starts out with this cancel listener and is given resultClickListener
	 * once results are shown.
	 */
	private View.OnClickListener cancelClickListener = new ScanCancelClickListener(this);
	View.OnClickListener resultClickListener = new ScanProgressDoneClickListener(this);
	
	/**
	 * Bound to this activity; ScanManager only reaches it between onResume and onPause.
	 */
	private Handler messageHandler = new ScanProgressHandler(this);
	
	private void showScanCancelWarning() {
		// Each entry is a stored scan period matched by index against the scheduled_scans string
		// array, so both must keep the same order and length. For example, a period of 24 matches
		// index 4 and selects the fifth label.
		int warning_periods[] = {0,1,4,12,24,48,168,336,672};
		FileLogger.debug("display the scan cancel warning popoup");
    	int scanperiodValue = PreferenceStore.getScanPeriod();
    	// Stays null when the stored period is in none of the table's entries.
    	String schedule = null;

    	int count = warning_periods.length;
    	String[] scan_period_options = this.getResources().getStringArray(R.array.scheduled_scans);
    	for(int i=0; i < count; i++) {
			if(scanperiodValue == warning_periods[i]) {
				schedule = scan_period_options[i];
				break;
			}
		}


        Intent warning = new Intent(this, GenericPopupActivity.class);
        // The popup is started from the application context, which Android only allows with
        // FLAG_ACTIVITY_NEW_TASK set.
        warning.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        warning.putExtra("title", getString(R.string.scan_popup_title));
        // A period of zero or less gets the disabled-schedule message; any other period fills its
        // label into the warning text.
        if(scanperiodValue <= 0)
        	warning.putExtra("message", getString(R.string.scheduled_scan_disabled_cancel_warning));
        else
        	warning.putExtra("message", getString(R.string.scheduled_scan_cancel_warning, schedule));
        warning.putExtra("icon", R.drawable.scanindicator);
        this.getApplicationContext().startActivity(warning);
	}
	private void updateProgress(Bundle data) {
		
		int filesScanned = data.getInt("filesScanned");
		int fileCount = data.getInt("fileCount");
		String currentFile = data.getString("currentFile");
		
		int appsScanned = data.getInt("appsScanned");
		int appCount = data.getInt("appCount");
		
		// Files and apps are counted as one total. For example, 40 files and 12 apps scanned
		// against 30 files and 20 apps gives 52 of 50, which the clamp below cuts to 50.
		int scannedCount = filesScanned + appsScanned;
		int totalCount = fileCount + appCount;
		
		if (scannedCount > totalCount) {
			scannedCount = totalCount;
		}
		
		// Keys missing from the bundle read as 0, so an empty bundle still passes this check and
		// sets the bar to 0 of 0.
		if (totalCount >= 0) {
			if (progressBar.isIndeterminate()) {
				progressBar.setIndeterminate(false);
			}
			
			// The maximum is only reset when the total changes between messages.
			if (totalCount != progressBar.getMax()) {
				progressBar.setMax(totalCount);
			}
			
			progressBar.setProgress(scannedCount);
			// While the scan is still running with the cancelled flag set, the count line is left
			// unchanged and only the status text changes.
			if (ScanManager.isScanning() && data.getBoolean("scanCancelled") ) {
				statusText.setText(R.string.scan_cancelled);
			}
			else {
				statusText.setText(currentFile);
				countText.setText(getString(R.string.scan_file_count, scannedCount, totalCount));
			}
		}
	}
		
	
	final void handleScanMessage(Message msg) {
        Bundle data = msg.getData();
		
		switch(msg.what)
		{					
			// scan progress
			case -559038736:
			{
				updateProgress(data);
				break;
			}
			// scan completed; falls through to show the results
			case -559038734:
			{
				// The warning popup is shown once, because the started flag is cleared right
				// after.
				if(!DeviceReport.isPeriodicScanDue() && PreferenceStore.isPeriodicScanStarted())
				{
					showScanCancelWarning();	
					PreferenceStore.setPeriodicScanStarted(false);
				}
				PulseNotifications.removeNotification(getApplicationContext(), 11);
			}
			// scan results
			case -559038735:
			{
				showScanResults(data);
				break;
			}
			// scan started
			case -559038737:
			{
				progressBar.setIndeterminate(true);
				statusText.setText(R.string.scan_preparing);
				break;
			}
		}
	}

	
	private void showScanResults(Bundle data) {
		int appsInfected, appsScanned;
		int filesInfected, filesScanned;
		
		filesScanned = data.getInt("filesScanned");
		filesInfected = data.getInt("filesInfected");
		appsScanned = data.getInt("appsScanned");
		appsInfected = data.getInt("appsInfected");
		
		// When both counts are zero, none of the branches runs and the summary text keeps its
		// earlier value.
		if (filesScanned > 0 && appsScanned > 0) {
			summaryText.setText(getString(R.string.scan_report_summary_both, filesScanned + appsScanned));
		}
		else if (filesScanned > 0) {
			summaryText.setText(getString(R.string.scan_report_summary_file, filesScanned));
		}
		else if (appsScanned > 0) {
			summaryText.setText(getString(R.string.scan_report_summary_app, appsScanned));
		}

		if (appsInfected > 0 || filesInfected > 0) {
			infectedText.setText(getString(R.string.scan_report_infected, appsInfected + filesInfected));
		}
		else {
			infectedText.setText(R.string.scan_report_none_infected);
		}
		
		if (progressBar.isIndeterminate()) {
			progressBar.setIndeterminate(false);
		}
		// Fills the bar whatever the last progress was, including a cancelled scan.
		progressBar.setProgress(progressBar.getMax());
		TextView tv = (TextView) findViewById(R.id.status_light_text);
		// status value of a cancelled scan
		if (data.getInt("scanStatus") == -559038735) {
			tv.setText(R.string.status_scan_cancelled);
		}
		else {
			tv.setText(R.string.status_scan_completed);
		}
		statusText.setVisibility(View.GONE);
		countText.setVisibility(View.GONE);
		Button button = (Button) findViewById(R.id.done_button);
		button.setOnClickListener(resultClickListener);
		// The tag carries the combined infected count, and the button label below is chosen from
		// the same sum.
		button.setTag(appsInfected + filesInfected);
		if (appsInfected > 0 || filesInfected > 0) {
			button.setText(getString(R.string.scan_result_long_button));
		}
		else {
			button.setText(getString(R.string.scan_result_short_button));
		}
		button.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onCreate(Bundle savedState) {
	     super.onCreate(savedState);
	     setContentView(R.layout.scan_progress);

	     Button cancel = (Button) findViewById(R.id.done_button);
	     TextView tv = (TextView) findViewById(R.id.status_light_text);
	     tv.setText(getString(R.string.status_scanning));
	     tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_initial, 0, 0, 0);
	     cancel.setOnClickListener(cancelClickListener);
	     
	     progressBar = (ProgressBar) findViewById(R.id.progress);
	     progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal));
	     statusText = (TextView) findViewById(R.id.scan_status);
	     statusText.setLines(2);
	     countText = (TextView) findViewById(R.id.scan_count);
	     
	     // The bar stays indeterminate until the first progress message arrives.
	     progressBar.setIndeterminate(true);
	     
	     summaryText = (TextView) findViewById(R.id.result_line1);
 	     infectedText = (TextView) findViewById(R.id.result_line2); 
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		ScanManager.detachHandler(messageHandler);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Preferences are initialised before attachHandler, because the branch below reads
		// isVirusguardEnabled.
		PreferenceStore.init(getApplicationContext());
		
		// A false result sends the user to AntiVirusActivity when virusguard is enabled, otherwise
		// to HomeActivity, and then closes this screen.
		boolean scanInProgress = ScanManager.attachHandler(messageHandler);
		if(!scanInProgress)
		{
			if(PreferenceStore.isVirusguardEnabled())
			{
				Intent home = new Intent(this, AntiVirusActivity.class);
				startActivity(home);
			}
			else
			{
				Intent home = new Intent(this, HomeActivity.class);
				startActivity(home);
			}
	        finish();
		}
	}
}
