/*
 * Lists malware detections (installed apps matched by threat rules, plus matching files) and lets
 * the user open details, clear (allow), delete or fix each one through one shared action bar that
 * moves between list rows. loadDetections rebuilds the detections list from ThreatStore on every
 * resume. It also refreshes the next-scan button and the scan time texts, which scheduleRefresh
 * keeps updating through handlers. A row tap (tag 3) moves actionView into that row; the overview,
 * delete and clear buttons then read the selected index from the tag of actionView's parent row.
 * The activity binds to the remote scan service in onCreate and registers its scan callback on
 * connect and on each resume. onPause drops that callback, the package receiver and any pending
 * refreshes.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.core.PulseNotifications;
import net.jalnero.junos.pulse.android.aidl.RemoteScanBinder;
import net.jalnero.junos.pulse.android.aidl.ScanCallback;
import net.jalnero.junos.pulse.android.malware.rules.FileSignature;
import net.jalnero.junos.pulse.android.malware.rules.MalwareRule;
import net.jalnero.junos.pulse.android.malware.rules.ScanRule;
import net.jalnero.junos.pulse.android.malware.rules.ThreatStore;
import net.jalnero.junos.pulse.android.service.RemoteService;
import net.jalnero.junos.pulse.android.service.RemoteServiceConnection;
import net.jalnero.junos.pulse.android.service.ServiceCallback;

public class DetectionsActivity extends ListActivity implements View.OnClickListener, ServiceCallback
{
	private final static String SETTINGS_PKG_EXTRA = "com.android.settings.ApplicationPkgName";
	private final static String PKG_EXTRA = "pkg";

	private static final String SCHEME_PACKAGE = "package";
	
	private DetectionsListAdapter listAdapter;
	private RemoteScanBinder detectionService = null;
	private RemoteServiceConnection serviceManager = null;
	private BroadcastReceiver packageReceiver;

	/**
	 * Single inflated bar of action buttons. It sits in at most one row at a time, and the tag of
	 * that row gives the selected detection index.
	 */
	View actionView;
	
	/**
	 * UI mode read from PreferenceStore. Value 2 hides the scan clock, and only values below 2
	 * allow the clear button.
	 */
	private int mode;
	
	/**
	 * DetectionItem objects in display order. Row tags index into this list, so removing an item
	 * shifts the index of every later item.
	 */
	List detections = new Vector();
	
	private final int stateZero = 0;
	private final int stateOne = stateZero + 1;
	private final int stateTwo = stateOne + 1;
	private final int stateThree = stateTwo + 1;
	
	private Handler buttonHandler = new Handler();
	private Handler textHandler = new Handler();
	private Runnable textUpdater;
	private Runnable buttonUpdater;
	
	private ScanCallback serviceCallback;

	Handler updateHandler;
	
	/**
	 * Builds the refresh runnables, the scan callback and the update handler up front, each
	 * holding this activity, so they exist before onCreate wires anything.
	 */
	public DetectionsActivity ()
	{
		super();
		
		textUpdater = new DetectionsFinishRunnable(this);
		buttonUpdater = new DetectionsRefreshRunnable(this);
        serviceCallback = new DetectionsScanCallback(this);
        updateHandler = new DetectionsUpdateHandler(this);
	}
	
	/**
	 * Reposts r on hndlr every minute or every hour depending on the minutes elapsed since c, and
	 * posts nothing once more than a day has passed.
	 */
	private final static void scheduleRefresh(final Handler hndlr, final Runnable r, final Calendar c)
	{
		// Minutes elapsed since c. For a time in the future this is negative: a scan due in 90
		// minutes gives -90, which takes the one-minute branch.
		long diff = (System.currentTimeMillis() - c.getTimeInMillis()) / 60000L;
		if (diff < 60)
		{
			// Removing first means repeated calls leave only one pending post of r.
			hndlr.removeCallbacks(r);
			hndlr.postDelayed(r, 1L * 60L * 1000L);
		}

		else if (diff >= 60 && diff <= 60 * 24)
		{
			// Between 60 and 1440 elapsed minutes the refresh is hourly; beyond 1440 nothing is
			// posted and the text stops updating.
			hndlr.removeCallbacks(r);
			hndlr.postDelayed(r, 1L * 60L * 60L * 1000L);
		}
	}

	/**
	 * Returns a row to its collapsed look: detaches actionView, stops the label marquee, hides the
	 * size and restores the light indicator icon. showItemActions does the reverse.
	 */
	@SuppressWarnings("deprecation")
	final void resetItemView (final View row)
	{
        ((LinearLayout)row).removeView(actionView);
        TextView tv = (TextView)((LinearLayout)row).findViewById(R.id.item_label);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setSelected(false);
        ((TextView)((LinearLayout)row).findViewById(R.id.item_size)).setVisibility(View.GONE);
        ((ImageView)((LinearLayout)row).findViewById(R.id.quarantine_options_indicator)).setImageResource(R.drawable.quarantine_options);
	}
	
	private void openAppSettings(String pkgName)
	{
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From API 9 the system app details screen takes the package as a package-scheme URI.
        if(Build.VERSION.SDK_INT >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts(SCHEME_PACKAGE, pkgName, null);
            intent.setData(uri);
        } else {
            // Before API level 9 the settings app takes the package name as an extra
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(SETTINGS_PKG_EXTRA, pkgName);
            intent.putExtra(PKG_EXTRA, pkgName);
        }
        startActivity(intent);
	}
	
	/**
	 * Marks the app cleared in ThreatStore, notifies the service, then drops the item and
	 * refreshes the list.
	 */
	private void removeDetection (DetectionItem item)
	{
		clearDetection(item.packageName);
		detections.remove(item);
		listAdapter.notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	final void showItemActions (final View row)
	{
		//clean possibly other action button
		final ViewParent tempRow = actionView.getParent();
        if(tempRow != null&& tempRow instanceof LinearLayout)
        	resetItemView((View)tempRow);
		
        ((LinearLayout)row).addView(actionView);
        TextView tv = (TextView)row.findViewById(R.id.item_label);
        tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv.setSelected(true);
       	((TextView)row.findViewById(R.id.item_size)).setVisibility(View.VISIBLE);
        ((ImageView)row.findViewById(R.id.quarantine_options_indicator)).setImageResource(R.drawable.quarantine_options_dark);
        
        // The row tag is the detection index. The bound check skips the button setup when the list
        // has shrunk under a stale row.
        int selIndex = ((Integer) row.getTag()).intValue();
        if (selIndex < detections.size())
        {
        	actionView.setTag(selIndex);
        	DetectionItem selItem = (DetectionItem)detections.get(selIndex);
        	
        	Button clear = (Button)actionView.findViewById(R.id.action_clear);
        	// Clear is offered only for category 2 detections, and only when the UI mode is below
        	// 2.
        	if (selItem.category == 2 
        		&& mode < 2)
        		clear.setVisibility(View.VISIBLE);
        	else
        		clear.setVisibility(View.GONE);
        	
        	Button buttonDelete = (Button)actionView.findViewById(R.id.action_delete);
        	// Category -1 marks a matching file (see loadDetections), which gets the delete label;
        	// app detections get the fix label.
        	if (selItem.category == -1)
        	{
            	buttonDelete.setText(R.string.do_delete);
        	}
        	else
        	{
            	buttonDelete.setText(R.string.fix);
        	}
        }
	}

	/**
	 * Opens the allow prompt with request code 1. onActivityResult clears the package when the
	 * prompt returns RESULT_OK.
	 */
	private void startAllowPopup(final String pkgName)
	{
		Intent clearIntent = new Intent(this, DetectionsAllowPopupActivity.class);
		clearIntent.putExtra("pkgName", pkgName);
		startActivityForResult(clearIntent, 1);
	}
	
	private void initActionView ()
	{
	        // Same inflation and button tagging as onCreate. Tags 0, 2 and 1 are the cases onClick
	        // switches on.
	        actionView = getLayoutInflater().inflate(R.layout.detection_actions, null);
	        
	        Button buttonOverview = (Button)actionView.findViewById(R.id.action_overview);
	        buttonOverview.setTag(0);
	        buttonOverview.setOnClickListener(this);

	        Button buttonClear = (Button)actionView.findViewById(R.id.action_clear);
	        buttonClear.setTag(2);
	        buttonClear.setOnClickListener(this);

	        Button buttonDelete = (Button)actionView.findViewById(R.id.action_delete);
	        buttonDelete.setTag(1);
	        buttonDelete.setOnClickListener(this);

	        Button buttonScan = (Button)findViewById(R.id.detections_scan_start);
	        buttonScan.setOnClickListener(new ScanStartClickListener(this));
	        
	        mode = PreferenceStore.getUiMode();

	        if (mode == 2)
		        findViewById(R.id.detections_scan_clock).setVisibility(View.GONE);
	}
	
	/**
	 * Sets the package to state 2 in ThreatStore, then starts RemoteService with action 25 so the
	 * service learns of the change. Updating the list is left to the caller.
	 */
	private void clearDetection (String pkgName)
	{
		// 1: clear - update store
		ThreatStore.setAppState(this, pkgName, 2);
		
		// 2: notify the remote service
		Intent i = new Intent (this, RemoteService.class);
		i.setFlags(29);
		i.putExtra("action", 25);
		startService(i);
	}
	
	/**
	 * Rebuilds detections. It adds one item per matched app whose package still resolves, using
	 * the first rule's message and the category of that rule's first scan rule. It then adds one
	 * item per matching file, with category -1.
	 */
	final void loadDetections()
	{
		detections.clear();
		
		Map matchingAppsMap = ThreatStore.getMatchingApps(getApplication(),-1);
		List matchingFileList = ThreatStore.getMatchingFiles(getApplication());
		
		boolean anyPkgRemoved = false;
		
		if(!matchingFileList.isEmpty() || !matchingAppsMap.isEmpty()){

			DetectionItem newItem = null;
			if(!matchingAppsMap.isEmpty())
			{
				PackageManager packageManager = this.getPackageManager();

				ApplicationInfo appInfo = null;
				// A package that no longer resolves is logged and set to state 1 in ThreatStore.
				// It is also flagged so the service is told once, after the loop.
				for(Object pkgNameObj : matchingAppsMap.keySet())
				{
					String pkgName = (String)pkgNameObj;

					try
					{
						appInfo = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
						String title = packageManager.getApplicationLabel(appInfo).toString();
						Drawable icon = packageManager.getApplicationIcon(appInfo);

						// Failures while building the item are caught here, so they are logged
						// without reaching the NameNotFoundException branch and the package state
						// is left untouched.
						try
						{
							List listRules = ((List)matchingAppsMap.get(pkgName));
							// Apps with a null or empty rule list get no row.
							if(listRules!=null && listRules.size()>0)
							{
								ScanRule rule = (ScanRule)((MalwareRule)(((List)matchingAppsMap.get(pkgName)).get(0))).getActions().getRules().get(0);
								newItem = new DetectionItem(icon, title, pkgName, ((MalwareRule)(((List)matchingAppsMap.get(pkgName)).get(0))).getMessage(), rule.getCategory());
								detections.add(newItem);
							}
							newItem = null;
						}
						catch(Exception exp)
						{
							FileLogger.error("Failed to add the detection", exp);
						}
					}
					catch (PackageManager.NameNotFoundException e) 
					{
						FileLogger.error("PackageName not found", e);

						ThreatStore.setAppState(getApplicationContext(), pkgName, 1);
						
						anyPkgRemoved = true;
					}
					catch(Exception exp)
					{
						FileLogger.error("Failed to process the detection", exp);
					}
				}
			}

			if(!matchingFileList.isEmpty()){
				for (FileSignature sig : (List<FileSignature>) matchingFileList)
				{
					// File rows have no icon. The signature's name, version and signature take the
					// argument slots that hold the title, package name and message in the app
					// case.
					DetectionItem item = new DetectionItem(null, sig.getName(),sig.getVersion(),sig.getSignature(), -1);
					detections.add(item);
				}
			}

			matchingAppsMap = null;
			matchingFileList = null;
		}
		// The adapter is refreshed even when both sources are empty, so an emptied store also
		// empties the list.
		listAdapter.notifyDataSetChanged();
		
		updateCountdownButton();
		
		updateCountdownTexts();

		// One action 14 intent with an empty package name covers every package found missing in
		// this pass.
		if (anyPkgRemoved)
		{
			Intent i = new Intent (this, RemoteService.class);
			i.setFlags(29);
			i.putExtra("action", 14);
			i.putExtra("pkgName", "");
			startService(i);
		}
	}
	
	/**
	 * Sets the scan button's two-part caption: the view-status text when no periodic scan time is
	 * set, otherwise the formatted next scan time with a refresh scheduled.
	 */
	final void updateCountdownButton ()
	{
        Button scanButton = (Button)findViewById(R.id.detections_scan_start);
        Calendar nextScan = PreferenceStore.getPeriodicScanTimer();
        if (nextScan == null || DeviceReport.toMillis(nextScan) <= 0)
        	scanButton.setText(getString(R.string.detections_scan_start_caption,
				getString(R.string.detections_scan_view_status)), TextView.BufferType.SPANNABLE);
        else
        {
        	scanButton.setText(getString(R.string.detections_scan_start_caption, 
        		getString(R.string.detections_scan_next_scan,
    				DeviceReport.formatTime(nextScan, getApplicationContext()))), TextView.BufferType.SPANNABLE);
        	scheduleRefresh(buttonHandler, buttonUpdater, nextScan);
        }
        // The caption was set as SPANNABLE, so the text from the first line break to the end can
        // be shrunk to the small text style.
        Spannable span = (Spannable)scanButton.getText();
        String textForSmallStyle = span.toString();
        int pos = textForSmallStyle.indexOf("\n");
        span.setSpan(new TextAppearanceSpan(this, R.style.TextAppearance_Small), pos, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Fills the next, current and latest scan texts, each only when its stored time is present and
	 * positive; otherwise a view keeps its previous text. Only the next-scan text schedules a
	 * refresh.
	 */
	final void updateCountdownTexts ()
	{
        TextView clock = (TextView)findViewById(R.id.detections_scan_latest_scan_text);
        TextView started = (TextView)findViewById(R.id.detections_scan_current_scan_text);
        TextView finished = (TextView)findViewById(R.id.detections_scan_clock_text);
        Calendar start = PreferenceStore.getPeriodicScanTimer();
        Calendar current = PreferenceStore.getScanTimerStarted();
        Calendar end = PreferenceStore.getLastScanDate();
        if (start != null && DeviceReport.toMillis(start) > 0)
        {
        	clock.setText(getString(R.string.detections_scan_next_scan,
    				DeviceReport.formatTime(start, getApplicationContext())));
        	scheduleRefresh(textHandler, textUpdater, start);
        }
        if (current != null && DeviceReport.toMillis(current) > 0)
        	started.setText(getString(R.string.detections_scan_current_scan,
				DeviceReport.formatTime(current, getApplicationContext())));
        if (end != null && DeviceReport.toMillis(end) > 0)
        	finished.setText(getString(R.string.detections_scan_latest_scan,
				DeviceReport.formatTime(end, getApplicationContext())));
	}
	
	@Override
	public final void onConnect() 
	{
		// Runs once the binding is up. It caches the binder and registers the scan callback; a
		// RemoteException is ignored and leaves the callback unregistered.
		detectionService = serviceManager.getRemoteService();	
		try 
		{
			detectionService.registerScanCallback(serviceCallback);
		} catch (RemoteException e) {}
	}

	@Override
	public final void onDisconnect() 
	{
		// With the binder gone, onResume and onPause skip callback registration until the next
		// connect.
		detectionService = null;	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the allow prompt. It returns its launching intent, which still carries
		// the pkgName extra set in startAllowPopup.
		if (requestCode == 1
				&& resultCode == Activity.RESULT_OK)
		{
			String pkg = data.getStringExtra("pkgName");
			clearDetection(pkg);
		}
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void onClick(final View v)
	{
		// Tags 0, 1 and 2 come from the action bar buttons set in onCreate. For tag 3 the clicked
		// view's parent is taken as the row.
		switch ((Integer)v.getTag())
		{
		case 0: //Overview
			{
				// The bar's parent row tag holds the selected index, checked against the current
				// list size.
				int currIndex = (Integer)((LinearLayout)actionView.getParent()).getTag();
				if (currIndex < detections.size())
				{
					DetectionItem item = (DetectionItem)detections.get(currIndex);
					Intent detail = new Intent(this, DetectionDetailActivity.class);
					// Files open the detail screen as type 1 by path; apps open it as type 0 by
					// package name.
					if (item.category == -1)
					{
						detail.putExtra("type", 1);
						detail.putExtra("name", item.path);								
					}
					else
					{
						detail.putExtra("type", 0);
						detail.putExtra("name", item.packageName);								
					}
					startActivity(detail);
				}
			}
			break;

		case 2: //Allow / Clear
			{
				int currIndex = (Integer)((LinearLayout)actionView.getParent()).getTag();
				if (currIndex < detections.size())
				{
					DetectionItem item = (DetectionItem)detections.get(currIndex);
					// With the allow preference set, the detection is cleared at once. Otherwise
					// the popup asks first, and clearing happens in onActivityResult.
					if (PreferenceStore.isAllowApp())
					{
						clearDetection(item.packageName);
						detections.remove(item);
						listAdapter.notifyDataSetChanged();
					}
					else
						startAllowPopup(item.packageName);
				}
			}
			break;

		case 1: //Delete / Open Settings
			{
				int currIndex = (Integer)((LinearLayout)actionView.getParent()).getTag();
				if (currIndex < detections.size())
				{
					DetectionItem item = (DetectionItem)detections.get(currIndex);
					if (item.category == -1)
					{
						File file = new File(item.path);
						// A file that is already gone counts as deleted. If deletion fails, the
						// row stays.
						if(file.delete() || !file.exists())
						{
							ThreatStore.removeFile(this, item.path);
							detections.remove(item);
							listAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						// An app that is already uninstalled is only dropped from the list;
						// otherwise its system details page is opened.
						if (DeviceReport.isAppRemoved(item.packageName, getApplicationContext()))
						{
							detections.remove(item);
							listAdapter.notifyDataSetChanged();
						}
						else
							openAppSettings(item.packageName);
					}
					// The detection notification is refreshed after either branch, even when
					// nothing was removed.
					PulseNotifications.showDetectionNotification(getApplicationContext());
				}
			}
			break;

		case 3: //Row tapped: move the action view to it
			{
				// The old row is collapsed first and only a different row is expanded, so a second
				// tap on the open row closes it.
				final ViewParent rowOld = actionView.getParent();
				if (rowOld != null && rowOld instanceof LinearLayout)
				{
					resetItemView((View)rowOld);
				}
				LinearLayout rowNew = (LinearLayout)v.getParent();
				if (rowOld != rowNew)
					showItemActions(rowNew);
			}
			break;
		}
	}

	@Override
    protected void onCreate(final Bundle savedInstance)
	{
        super.onCreate(savedInstance);

        // Binding starts here, but onConnect runs later, so detectionService stays null until the
        // connection arrives.
        serviceManager = new RemoteServiceConnection(getApplicationContext());
        serviceManager.setListener(this);
        serviceManager.bind();
        
        setContentView(R.layout.detections_list);
        
        listAdapter = new DetectionsListAdapter(this);
        setListAdapter(listAdapter);

		// Must run before getUiMode below reads preferences.
		PreferenceStore.init(getApplicationContext());

        packageReceiver = new DetectionsInfoReceiver(this);
       
        actionView = getLayoutInflater().inflate(R.layout.detection_actions, null);
        
        Button buttonOverview = (Button)actionView.findViewById(R.id.action_overview);
        buttonOverview.setTag(0);
        buttonOverview.setOnClickListener(this);

        Button buttonClear = (Button)actionView.findViewById(R.id.action_clear);
        buttonClear.setTag(2);
        buttonClear.setOnClickListener(this);

        Button buttonDelete = (Button)actionView.findViewById(R.id.action_delete);
        buttonDelete.setTag(1);
        buttonDelete.setOnClickListener(this);
        
        Button buttonScan = (Button)findViewById(R.id.detections_scan_start);
        buttonScan.setOnClickListener(new ScanStartClickListener(this));
        
        mode = PreferenceStore.getUiMode();

        if (mode == 2)
	        findViewById(R.id.detections_scan_clock).setVisibility(View.GONE);
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
        // Releases the binding made in onCreate.
        serviceManager.unbind();
        
		detections.clear();
		
		System.gc();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

        // Pairs with the registerReceiver in onResume. The pending refresh runnables are removed
        // below so they do not fire while paused.
        unregisterReceiver(packageReceiver);
        
        buttonHandler.removeCallbacks(buttonUpdater);
      	textHandler.removeCallbacks(textUpdater);
      	
      	if (detectionService != null)
      	{
			try
			{
				detectionService.unregisterScanCallback(serviceCallback);
			} 
			catch (RemoteException re) {}
      	}
      	
      	FileLogger.debug("onPause is called");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
        // The detection info broadcast is received only while resumed and is handled by
        // DetectionsInfoReceiver.
        registerReceiver(packageReceiver, new IntentFilter("net.jalnero.junos.pulse.android.DETECTIONINFO"));
        
        // Mode is read again on each resume, so showItemActions uses the current preference.
        mode = PreferenceStore.getUiMode();
        
    	// If the service is already connected, the callback dropped in onPause is registered
    	// again. On first start onConnect does this instead.
    	if (detectionService != null)
    	{
			try 
			{
				detectionService.registerScanCallback(serviceCallback);
			} catch (RemoteException re) {}
    	}

    	loadDetections();
    	
    	PulseNotifications.showDetectionNotification(getApplicationContext());
	}
}
