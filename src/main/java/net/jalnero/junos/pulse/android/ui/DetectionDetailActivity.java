/*
 * Shows one detection passed in by intent extras. A "type" of 1 is a file on storage, shown with
 * its single signature row. Any other type is an installed package, listed with its matching rules
 * and a status chosen from the stored summary. Allowing either records the package at once or
 * first asks through a popup whose result comes back with request code 1. Uninstalling deletes the
 * file or removes the app, falling back to the system details screen. onResume closes the screen
 * once a type 0 package is no longer installed.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.malware.rules.FileSignature;
import net.jalnero.junos.pulse.android.malware.rules.MalwareRule;
import net.jalnero.junos.pulse.android.malware.rules.RuleStore;
import net.jalnero.junos.pulse.android.malware.rules.ScanResult2;
import net.jalnero.junos.pulse.android.malware.rules.ThreatStore;
import net.jalnero.junos.pulse.android.service.RemoteService;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.core.PulseNotifications;

public class DetectionDetailActivity extends Activity {

	/**
	 * 1 means a storage threat, in which case packageName holds a file path; it is used as a File
	 * and as the title.
	 */
	private int detectionType;
	private String packageName;
	/**
	 * Assigned only for non-1 types in initViews. It is read by updateAllowButton, which onResume
	 * calls only for type 0, after onCreate has run.
	 */
	private ScanResult2 summary;

	// Extras for the legacy installed-app details screen
	private static final String EXTRA_APP_PKG_NAME = "com.android.settings.ApplicationPkgName";
	private static final String EXTRA_PKG = "pkg";
	private static final String SCHEME_PACKAGE = "package";

	private static int sDefaultType = 1;
	private static int sRequestCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detection_details);
		Bundle bundle = getIntent().getExtras();

		// Bundle.getInt returns 0 when the key is absent, so a missing type is handled as an
		// installed package.
		detectionType = bundle.getInt("type");
		packageName = bundle.getString("name");

		initViews();
	}

	private void initViews() {
		TextView tvUninstall = (TextView) findViewById(R.id.tv_uninstall);
		tvUninstall.setText(getString(R.string.uninstall));
		tvUninstall.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.uninstall_icon, 0, 0, 0);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		TextView tvStatus = (TextView) findViewById(R.id.tv_status);
		Button tvUninstallStatus = (Button) findViewById(R.id.tv_uninstall_status);
		ImageView icon = (ImageView) findViewById(R.id.iv_icon);
		ImageView iconStatus = (ImageView) findViewById(R.id.iv_icon_threat);

		if (detectionType == 1) {
			tvUninstallStatus.setText(R.string.remove);
			iconStatus.setImageResource(R.drawable.threat_icon);
			icon.setImageResource(R.drawable.app_msc);
			tvStatus.setText(R.string.txt_Threat);
			tvTitle.setText(packageName);
			FileSignature signature = ThreatStore.getFileSignature(getApplicationContext(),
					packageName);

			// A storage threat gets one row, with the signature's version as title, the signature
			// as description and no link.
			addDetailRow(signature.getVersion(), signature.getSignature(), null);
		} else {
			tvUninstallStatus.setText(R.string.txt_uninstall);
			PackageManager pm = getPackageManager();
			ApplicationInfo ai;
			// If the package cannot be resolved, the raw name and the generic icon are shown
			// instead.
			try {
				ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				CharSequence appName = pm.getApplicationLabel(ai);
				tvTitle.setText(appName.toString());
				icon.setImageDrawable(pm.getApplicationIcon(ai));
			} catch (PackageManager.NameNotFoundException e) {
				// name not found
				tvTitle.setText(packageName);
				icon.setImageResource(R.drawable.app_msc);
			}

			summary = ThreatStore.getApplicationDetails(
					getApplicationContext(), packageName);

			List<MalwareRule> rules = RuleStore.getRulesForDetection(
					getApplicationContext(), packageName);
			// One row per rule matching this package; rows are appended in list order.
			for (MalwareRule rule : rules) {
					addDetailRow(rule.getDescription(), rule.getMessage(),
							rule.getUrl());
			}

			// The checks run in order, so the strongest label wins. Threshold 1.0 with score 2.0
			// shows malware. Threshold 0.5, score 0.2 and weight 1.0 shows a warning. With all
			// three below 1.0, the layout's own status text and icon stay.
			if (summary.getThreshold() >= 1.0) {
				iconStatus.setImageResource(R.drawable.threat_icon);
				tvStatus.setText(getString(R.string.detection_txt_malware));
			} else if (summary.getScore() >= 1.0) {
				iconStatus.setImageResource(R.drawable.threat_icon);
				tvStatus.setText(getString(R.string.detection_txt_risky_app));
			} else if (summary.getWeight() >= 1.0) {
				iconStatus.setImageResource(R.drawable.warn_icon);
				tvStatus.setText(getString(R.string.txt_Warning));
			}
		}
	}

	// Opens the system details screen for the package
	private void openAppSettings(String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		final int apiVersion = android.os.Build.VERSION.SDK_INT;
		// API 9 and later use the public details action with a package: URI; older versions target
		// the settings class and pass the name under both extra keys.
		if (apiVersion >= Build.VERSION_CODES.GINGERBREAD) {
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts(SCHEME_PACKAGE, packageName, null));
		} else {
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra(EXTRA_APP_PKG_NAME, packageName);
			intent.putExtra(EXTRA_PKG, packageName);
		}
		startActivity(intent);
	}

	private void addDetailRow(String title, String description, String url) {
		// The row is inflated without a parent and then appended to ll_details.
		View row = getLayoutInflater().inflate(R.layout.detection_details_row,
				null);

		((TextView) row.findViewById(R.id.tv_detail_title)).setText(title);
		((TextView) row.findViewById(R.id.tv_description)).setText(description);
		// TextUtils.isEmpty treats null as empty, so rows without a url show neither link nor
		// divider.
		if (!TextUtils.isEmpty(url)) {
			TextView urlView = ((TextView) row.findViewById(R.id.tv_url));
			urlView.setText(url);
			Linkify.addLinks(urlView, Linkify.WEB_URLS);
			row.findViewById(R.id.iv_divider).setVisibility(View.VISIBLE);
		}
		((LinearLayout) findViewById(R.id.ll_details)).addView(row);
	}

	private void updateAllowButton() {
		/*
		 * Hidden for SD card threats, UI mode 2, malware, risky apps and
		 * applications that are already allowed.
		 */
		Button btnAllow = ((Button) findViewById(R.id.btn_allow));

		// Any single condition hides the button; it is shown only when none holds.
		if ((detectionType == 1) // sd card threat
				|| (PreferenceStore.getUiMode() == 2)
				|| (summary.getThreshold() >= 1.0)
				|| (summary.getScore() >= 1.0)
				|| (ThreatStore.isAllowedApplication(getApplicationContext(),
						packageName))) {
			btnAllow.setVisibility(View.GONE);
		} else
			btnAllow.setVisibility(View.VISIBLE);
	}

	private void allowPackage(String packageName) {
		// The package is stored with app state 2, RemoteService is started with action 25, and the
		// screen closes.
		ThreatStore.setAppState(
				getApplicationContext(), packageName,
				2);

		Intent intent = new Intent(getApplicationContext(),
				RemoteService.class);
		intent.setFlags(29);
		intent.putExtra("action", 25);
		startService(intent);

		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 matches the popup started in onAllowClicked; the package name is read
		// from the popup's result under "pkgName", not from the field.
		if ((requestCode == 1) && (resultCode == RESULT_OK)) {
			allowPackage(data.getStringExtra("pkgName"));
		}
	}

	public void onAllowClicked(View view) {
		// When this preference is set, allowing skips the confirmation popup.
		if (PreferenceStore.isAllowApp()) {
			allowPackage(packageName);
		} else {
			Intent popup = new Intent(this, DetectionsAllowPopupActivity.class);
			popup.putExtra("pkgName", packageName);
			startActivityForResult(popup, 1);
		}
	}

	public void onUninstallClicked(View view) {
		if (detectionType == 1) {
			File file = new File(packageName);
			boolean isDeleted = file.delete();
			// The threat counts as cleared if the delete succeeded or the file is already gone;
			// otherwise the screen stays open unchanged.
			if (isDeleted || !file.exists()) {
				// file is gone
				ThreatStore.removeFile(this, packageName);
				PulseNotifications
						.showDetectionNotification(getApplicationContext());
				finish();
			}
		} else {
			// If uninstallApp returns false, the user is sent to the system details screen;
			// returning here runs onResume, which closes the screen if the package is gone.
			if (DeviceReport.uninstallApp(packageName,
					getApplicationContext())) {
				PulseNotifications
						.showDetectionNotification(getApplicationContext());
				finish();
			} else
				openAppSettings(packageName);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (detectionType == 0) {
			// close this activity if user uninstalled via OS tool
			try {
				// This lookup only tests whether the package exists. NameNotFoundException closes
				// the screen; otherwise the allow button is refreshed on each resume.
				getPackageManager().getApplicationInfo(
						packageName,
						0);

				updateAllowButton();
			} catch (PackageManager.NameNotFoundException e) {
				finish();
			}
		}
	}
}
