/*
 * Shows the backup screen: contact and event counts read from PreferenceStore, plus a button whose
 * text says when the last backup happened. onCreate builds the static parts once, and onResume
 * refreshes the counts and button text each time the screen returns. updateBackupButton may
 * schedule refreshRunnable on refreshHandler to run again later, and onPause removes any pending
 * post. Both onCreate and onResume close the screen when the UI mode is 2.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

public class BackupAndRestoreActivity extends Activity {

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the activity (the
	 * main thread), so delayed posts run on the UI thread.
	 */
	private Handler refreshHandler = new Handler();
	private Runnable refreshRunnable = new BackupStarterTask(this);
	
	private void setupViews()
	{
		// Section heading.
		TextView contentView = (TextView)findViewById(R.id.section_title);
		contentView.setText(getString(R.string.backup_store_section_title));
		contentView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);
		
		// Only shown when both store URLs are set.
		String appUrl = getString(R.string.app_market_url);
		String storeUrl = getString(R.string.app_store_url);
		// TextUtils.isEmpty is true for both null and "", so the linked text stays unset unless
		// both URLs have content.
		if (!TextUtils.isEmpty(appUrl) && !TextUtils.isEmpty(storeUrl))
		{
			contentView = (TextView)findViewById(R.id.backup_after_text);
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
			
			// HTML text so the links are clickable.
			String pastary = getString(R.string.backup_store_after_backup_hmm, appUrl, storeUrl);
			Spanned s = Html.fromHtml(pastary);
			contentView.setText(s);
		}
		
		// Button to start backup process..
		Button button = (Button)findViewById(R.id.backup_now_button);
		button.setOnClickListener(new BackupClickListener(this));
	}
	
	private void updateStats() 
	{
		// Get the stats
		int num = PreferenceStore.getCurrentContactsCount();
		TextView stats = (TextView)findViewById(R.id.backup_contactCount);
		stats.setText(String.valueOf(num));
		
		num = PreferenceStore.getCurrentEventsCount();
		stats = (TextView)findViewById(R.id.backup_eventCount);
		stats.setText(String.valueOf(num));
		
		updateBackupButton();
	}
	
	/**
	 * Updates the "last backup" text in the button.
	 * May be called again from a timer while the activity is visible.
	 */
	final void updateBackupButton()
	{
		// Update the button with the latest text describing when the last backup occurred 
		Button backupButton = (Button)findViewById(R.id.backup_now_button);
		Calendar backupDate = PreferenceStore.getLastBackupDate();
		// No stored date, or a non-positive millisSince result, is shown as "never" and schedules
		// no refresh.
		if (backupDate == null || DeviceReport.millisSince(backupDate) <= 0)
		{
			String neverBackedUp = getString(R.string.restore_backup_never);
			backupButton.setText(getString(R.string.restore_last_backup, neverBackedUp), TextView.BufferType.SPANNABLE); 
		}
		else
		{
			String ago = DeviceReport.formatTimeAgo(backupDate, this.getApplicationContext());
			String dateAgo = getString(R.string.restore_last_backup_date, ago);
			backupButton.setText(getString(R.string.restore_last_backup, new Object[]{dateAgo}), TextView.BufferType.SPANNABLE);
			
			// Elapsed whole minutes set the refresh rate. A backup 30 minutes ago gives diffMin 30
			// and a repost in 60000 ms. At 5 hours it gives 300 and a repost in one hour. At 2
			// days it gives 2880 and nothing is scheduled. removeCallbacks first keeps at most one
			// post pending.
			long diffMin = (System.currentTimeMillis() - backupDate.getTimeInMillis()) / (1000 * 60); //  convert to minutes
			if (diffMin < 60)
			{
				refreshHandler.removeCallbacks(refreshRunnable);
				refreshHandler.postDelayed(refreshRunnable, 60000);
			}
			else if (diffMin >= 60 && diffMin <= 24*60)
			{
				refreshHandler.removeCallbacks(refreshRunnable);
				refreshHandler.postDelayed(refreshRunnable, 3600*1000);
			}
		}

		// Style everything after the first \n in the button text differently.
		Spannable restBack = (Spannable)backupButton.getText();
		final int index = restBack.toString().indexOf("\n");
		restBack.setSpan( new TextAppearanceSpan(this, R.style.RestoreTextAppearance), index, restBack.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// finish() only asks for the activity to close, so the layout setup below still runs in
		// this call.
		int uiMode = PreferenceStore.getUiMode();
		if (uiMode == 2) {
			finish();
		}
		
		setContentView(R.layout.backup_and_restore_screen);
		setupViews();
	
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the scheduling in updateBackupButton, so no refresh fires while the screen is
		// paused.
		refreshHandler.removeCallbacks(refreshRunnable);
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		
		int uiMode = PreferenceStore.getUiMode();
		if (uiMode == 2) {
			finish();
		}
		
		// Re-reads the counts and reschedules the button refresh on each resume, after onPause
		// cleared it.
		updateStats();
	}
}
