/*
 * Lists installed apps that ThreatStore reports as allowed detections, with one footer that holds
 * the Details and Remove buttons. The list is rebuilt and the detection broadcast receiver
 * registered in onResume; both are undone in onPause. A toggle click moves the single footer into
 * the tapped row. Details and Remove then act on the row that holds the footer, reading that row's
 * tag as an index into detections.
 */
package net.jalnero.junos.pulse.android.ui;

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
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.malware.rules.MalwareRule;
import net.jalnero.junos.pulse.android.malware.rules.ScanRule;
import net.jalnero.junos.pulse.android.malware.rules.ThreatStore;

public class WhitelistActivity extends ListActivity implements View.OnClickListener
{
	/**
	 * Backing list for the adapter; each change to it is followed by notifyDataSetChanged.
	 */
	List<DetectionItem> detections = new Vector<DetectionItem>();
	private WhitelistAdapter adapter;

	private BroadcastReceiver receiver;

	/**
	 * One footer instance is shared by all rows and moved between them, so at most one row shows
	 * it at a time.
	 */
	private View footerView;

	/**
	 * Button tags that onClick dispatches on; ACTION_TOGGLE marks the view that expands or
	 * collapses a row.
	 */
	private final int ACTION_DETAILS = 0;
	private final int ACTION_REMOVE = 1;
	private final int ACTION_TOGGLE = 2;

	/**
	 * Inflates the footer and routes Details and Remove to onClick by tag; Restore is hidden in
	 * this list.
	 */
	private void initFooter()
	{
		LayoutInflater inflater = this.getLayoutInflater();
		footerView = inflater.inflate(R.layout.detection_footer_sphone, null);

		Button btnDetails = (Button) footerView
				.findViewById(R.id.btn_fdetails);
		btnDetails.setTag(ACTION_DETAILS);
		btnDetails.setOnClickListener(this);

		Button btnRestore = (Button) footerView
				.findViewById(R.id.btn_frestore);
		btnRestore.setVisibility(View.GONE);

		Button btnRemove = (Button) footerView
				.findViewById(R.id.btn_fremove);
		btnRemove.setTag(ACTION_REMOVE);
		btnRemove.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detection_list);
		adapter = new WhitelistAdapter(this);
		setListAdapter(adapter);
		receiver = new WhitelistDetectionReceiver(this);
		// Same footer setup as initFooter: Details and Remove route to onClick by tag, and Restore
		// is hidden.
		footerView = this.getLayoutInflater().inflate(
				R.layout.detection_footer_sphone, null);
		
		Button btnDetails = (Button) footerView.findViewById(R.id.btn_fdetails);
		btnDetails.setTag(ACTION_DETAILS);
		btnDetails.setOnClickListener(this);
		
		Button btnRestore = (Button) footerView.findViewById(R.id.btn_frestore);
		btnRestore.setVisibility(View.GONE);
		
		Button btnRemove = (Button) footerView.findViewById(R.id.btn_fremove);
		btnRemove.setTag(ACTION_REMOVE);
		btnRemove.setOnClickListener(this);
		
	}

	private static final String SETTINGS_PKG_EXTRA = "com.android.settings.ApplicationPkgName";

	private static final String PKG_EXTRA = "pkg";

	private static final String PACKAGE_SCHEME = "package";

	/**
	 * API 9 and later use the app details settings action with a package: URI. Older versions
	 * target the settings app's InstalledAppDetails class and pass the package name under both
	 * extra keys.
	 */
	private void openAppSettings(String packageName)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= 9)
		{
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts(PACKAGE_SCHEME, packageName, null));
		}
		else
		{
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra(SETTINGS_PKG_EXTRA, packageName);
			intent.putExtra(PKG_EXTRA, packageName);
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v)
	{
		// The tag must be an Integer set to one of the action constants.
		switch ((Integer) v.getTag())
		{
			case ACTION_DETAILS:
				{
					// The footer's parent is the expanded row, and that row's tag is its position
					// in detections.
					LinearLayout root = (LinearLayout) footerView.getParent();
					int pos = (Integer) root.getTag();
					DetectionItem item = detections.get(pos);
					Intent intent = new Intent(this, DetectionDetailActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("name", item.label);
					startActivity(intent);
					break;
				}
			case ACTION_REMOVE:
				{
					LinearLayout root = (LinearLayout) footerView.getParent();
					int pos = (Integer) root.getTag();
					DetectionItem item = detections.get(pos);
					// If uninstallApp returns true, the entry is dropped from the list at once; if
					// it returns false, the app's system settings page opens instead.
					boolean uninstalling = DeviceReport.uninstallApp(item.label,
							getApplicationContext());

					if (uninstalling)
					{
						detections.remove(item);
						adapter.notifyDataSetChanged();
					} else
					{
						// Open the application management screen.
						this.openAppSettings(item.label);
					}

					break;
				}
			case ACTION_TOGGLE:
				{
					// Collapses the row that holds the footer, if there is one: detaches the
					// footer, hides the expand text and shows the expand icon.
					ViewParent parent = footerView.getParent();
					if (parent != null && parent instanceof LinearLayout)
					{
						((LinearLayout) parent).removeView(footerView);
						
						TextView label = (TextView) ((LinearLayout) parent).
								findViewById(R.id.detection_expand_text);
						label.setVisibility(View.GONE);
					      
						ImageView icon = (ImageView) ((LinearLayout) parent).
						      	findViewById(R.id.detection_expand_icon);
						icon.setImageResource(R.drawable.pulse_expand);
					}

					LinearLayout htRoot = (LinearLayout) v.getParent();
					// Expands only when the clicked row is a different row, so clicking the row
					// that is already expanded just collapses it.
					if (parent != htRoot)
					{
						htRoot.addView(footerView);
						
						TextView label = (TextView) v.
								findViewById(R.id.detection_expand_text);
						label.setVisibility(View.VISIBLE);
					      
						ImageView icon = (ImageView) v.
						      	findViewById(R.id.detection_expand_icon);
						icon.setImageResource(R.drawable.pulse_collapse);
					}
					break;
				}
		}
	}

	/**
	 * Rebuilds detections from ThreatStore's allowed detections, which are keyed by package name.
	 * Each package needs its label and icon from PackageManager, its first rule, and a ScanRule as
	 * that rule's first action. Any failure is logged and skips only that package. For example, a
	 * package that is no longer installed makes getApplicationInfo throw, so it is left out while
	 * the rest still load.
	 */
	final void loadDetections()
	{

		Map<String, List<MalwareRule>> results = ThreatStore
				.getAllowedDetections(this.getApplication());
		// Cleared even when the map is empty, so an empty result shows an empty list.
		detections.clear();

		if (!results.isEmpty())
		{
			PackageManager manager = this.getPackageManager();
			Drawable icon;
			String folder;
			ApplicationInfo appInfo;

			for (String pkg : results.keySet())
			{
				try
				{
					appInfo = manager.getApplicationInfo(pkg,
							PackageManager.GET_META_DATA);
					folder = manager.getApplicationLabel(appInfo).toString();
					icon = manager.getApplicationIcon(appInfo);

					try
					{
						MalwareRule rule = results.get(pkg).get(0);
						ScanRule scanRule = (ScanRule) rule.getActions().getRules().get(0);
						DetectionItem item = new DetectionItem(icon, folder,
								pkg, rule.getMessage(), scanRule.getCategory());
						detections.add(item);
					}
					catch (Exception e)
					{
						FileLogger.error("Failed to add the detection", e);
					}
				} catch (Exception e)
				{
					FileLogger.error("Failed to process the detection", e);
				}
			}
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with the registerReceiver call in onResume.
		this.unregisterReceiver(receiver);

		for (DetectionItem item : detections)
		{
			// Detaches each icon's drawable callback before the list is dropped.
			item.icon.setCallback(null);
		}

		detections.clear();
		adapter.notifyDataSetChanged();

		System.gc();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		this.loadDetections();

		// Register the receiver.
		IntentFilter itFilter = new IntentFilter(
				"net.jalnero.junos.pulse.android.DETECTIONINFO");
		// The receiver is registered only while the activity is resumed, which matches the
		// unregister in onPause.
		this.registerReceiver(receiver, itFilter);
	}
}
