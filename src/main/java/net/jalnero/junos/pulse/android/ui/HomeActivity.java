/*
 * Main tabbed screen whose tabs depend on the stored UI mode: mode 0 offers VPN and security tabs,
 * mode 1 only security, and mode 2 a single minimal tab, each also gated by resource flags.
 * setupTabs rebuilds the tabs whenever the mode is re-read, which happens in onCreate, in
 * onNewIntent and when onResume sees a mode change. The selected tab tag lives in the activity's
 * private preferences under "selectedTabTag": a "tabId" extra or onPause writes it, and onResume
 * restores it. The options menu shows items according to the current tab, and its update item runs
 * the registration flow.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import net.jalnero.junos.pulse.android.AppState;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.receiver.AutoRegRetryReceiver;
import net.jalnero.junos.pulse.android.urlfilter.URLFilterService;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.core.PulseNotifications;

public class HomeActivity extends TabActivity {

	/**
	 * Values of the "tabId" extra that preselect the VPN or security tab; any other value leaves
	 * the saved tab unchanged.
	 */
	private static int TAB_VPN_ID = 1;
	private static int TAB_SECURITY_ID = 2;

	/**
	 * Extras of the latest intent, forwarded to the VPN tab and checked in onResume before the
	 * exit request.
	 */
	private Bundle extras = null;
	/**
	 * Stays -1 until the stored mode is read in onCreate; onResume compares it with the stored
	 * mode to decide whether to rebuild the tabs.
	 */
	private int uiMode = -1;

	private static final String TAG_VPN = "vpn";
	private static final String TAG_SECURITY = "security";
	private static final String TAG_MINIMAL = "minimal";

	/**
	 * Inflates with attachToRoot false so the indicator view itself is returned, ready for
	 * setIndicator.
	 */
	private View createTabIndicator(String text, int resid) {
		View tabIndicator = LayoutInflater.from(HomeActivity.this).inflate(
				R.layout.home_tab_indicator, getTabWidget(), false);
		((TextView) tabIndicator.findViewById(R.id.title)).setText(text);
		((ImageView) tabIndicator.findViewById(R.id.icon))
				.setBackgroundResource(resid);
		return tabIndicator;
	}

	/**
	 * Puts the logo and header text on opposite sides, with the side chosen by a resource flag,
	 * then registers the tab-change listener; onCreate runs the same steps inline.
	 */
	private void layoutHeader() {
		ImageView image = (ImageView) findViewById(R.id.logo_header_image);
		TextView text = (TextView) findViewById(R.id.logo_header_text);

		FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
				image.getLayoutParams());
		FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(text
				.getLayoutParams());

		if (getResources().getBoolean(R.bool.left_aligned_logo)) {
			imageParams.gravity = Gravity.LEFT
					| Gravity.CENTER_VERTICAL;
			textParams.gravity = Gravity.RIGHT
					| Gravity.CENTER_VERTICAL;
		} else {
			imageParams.gravity = Gravity.RIGHT
					| Gravity.CENTER_VERTICAL;
			textParams.gravity = Gravity.LEFT
					| Gravity.CENTER_VERTICAL;
		}

		// Show header text if necessary.
		if (getResources().getBoolean(R.bool.show_homescreen_title)) {
			text.setVisibility(View.VISIBLE);
		} else {
			text.setVisibility(View.GONE);
		}

		image.setLayoutParams(imageParams);
		text.setLayoutParams(textParams);

		getTabHost().setOnTabChangedListener(
				new HomeTabChangeListener(HomeActivity.this));
	}

	/**
	 * Reads the "tabId" extra key, as onCreate does.
	 */
	private void handleIntent(Intent i) {
		extras = i.getExtras();
		if (extras != null) {
			int tabId = extras.getInt("tabId", 0);
			// Example: tabId 2 stores "security", which onResume then selects if the UI mode has
			// not changed.
			if (tabId == TAB_VPN_ID) {
				getPreferences(MODE_PRIVATE).edit()
						.putString("selectedTabTag", TAG_VPN)
						.commit();
			} else if (tabId == TAB_SECURITY_ID) {
				getPreferences(MODE_PRIVATE).edit()
						.putString("selectedTabTag", TAG_SECURITY)
						.commit();
			}
		}
		uiMode = PreferenceStore.getUiMode();
		setupTabs();
	}

	/**
	 * Unsupported devices get an error popup, and with no auto-registration URL the manual
	 * register screen opens. With a URL and a stored id, the web register screen opens. Otherwise
	 * a failure toast is shown and, when forced, the state is reset and a retry broadcast is sent.
	 */
	private void handleRegistration(boolean force) {
		// test registration status and continue accordingly

		if (DeviceReport.isSupported(this)) {
			if (PreferenceStore.hasAutoRegistrationUrl()) {
				if (TextUtils.isEmpty(PreferenceStore.getStoredRegistrationId())) {
					// failed registration
					String failedMessage = PreferenceStore.getAutoRegistrationMessage();
					// When forced, an empty stored message becomes the retry text here, so the
					// state switch below is reached only on unforced calls.
					if (TextUtils.isEmpty(failedMessage) && force) {
						failedMessage = getString(R.string.autoregister_retry);
					}

					// fall back to a message for the registration state
					if (TextUtils.isEmpty(failedMessage)) {
						int registerState = PreferenceStore.getAutoRegistrationState();
						// State 1 gives the forbidden text, 3 the no-retry text, and any other
						// state the retry text.
						switch (registerState) {
						case 1:
							failedMessage = getString(R.string.autoregister_forbidden);
							break;
						case 3:
							failedMessage = getString(R.string.autoregister_noretry);
							break;
						default:
							failedMessage = getString(R.string.autoregister_retry);
							break;
						}
					}

					Toast.makeText(this, failedMessage, Toast.LENGTH_SHORT)
							.show();
					// forced registration
					if (force) {
						// forced registration - so unregister
						PreferenceStore.resetRegistrationState();

						// Sent after the state reset above, and delivered only to receivers
						// holding the auto-registration-retry permission.
						Intent intent = new Intent(this,
								AutoRegRetryReceiver.class);
						sendBroadcast(intent, getString(R.string.permission_auto_registration_retry));
					}

				} else {
					startActivity(new Intent(HomeActivity.this,
							SecurityRegisterWebActivity.class));
				}
			} else {
				// registration not started yet
				startActivity(new Intent(HomeActivity.this,
						SecurityRegisterActivity.class));
			}
		} else {
			Intent intent = new Intent(HomeActivity.this, GenericPopupActivity.class);
         	intent.putExtra("title", getString(R.string.app_name));
         	intent.putExtra("message", getString(R.string.err_data));
         	startActivity(intent);
		}
	}

	/**
	 * Rebuilds all tabs from uiMode and the resource flags, so callers must set uiMode first.
	 */
	final void setupTabs() {

		TabHost tabHost = getTabHost();

		// Index in the old tab list, restored below only when the new list has more than one tab.
		final int currentTabId = tabHost.getCurrentTab();

		tabHost.setCurrentTab(0);

		tabHost.clearAllTabs();

		// The VPN tab appears only in mode 0 and receives the current extras, so the VPN screen
		// sees the same intent data.
		if (uiMode == 0
				&& getResources().getBoolean(R.bool.show_vpn)) {
			Intent vpnIntent = new Intent(HomeActivity.this, VPNActivity.class);

			if (extras != null) {
				vpnIntent.putExtras(extras);
			}

			tabHost.addTab(tabHost
					.newTabSpec(TAG_VPN)
					.setIndicator(
							createTabIndicator(getString(R.string.home_vpn_text),
									R.drawable.vpn_icon))
					.setContent(vpnIntent));
		}

		// The security tab appears in modes 0 and 1 and is told not to show registration.
		if ((uiMode == 0 || uiMode == 1)
				&& getResources().getBoolean(R.bool.show_security)) {
			Intent securityIntent = new Intent(HomeActivity.this,
					SecurityActivity.class);
			securityIntent.putExtra("showRegistration", false);
			tabHost.addTab(tabHost
					.newTabSpec(TAG_SECURITY)
					.setIndicator(
							createTabIndicator(
									getString(R.string.security_title),
									R.drawable.security_icon))
					.setContent(securityIntent));
		}

		// Mode 2 shows only the minimal tab, reusing the security title and icon.
		if (uiMode == 2) {
			Intent minimalUIIntent = new Intent(HomeActivity.this,
					MinimalUiActivity.class);

			tabHost.addTab(tabHost
					.newTabSpec(TAG_MINIMAL)
					.setIndicator(
							createTabIndicator(
									getString(R.string.security_title),
									R.drawable.security_icon))
					.setContent(minimalUIIntent));
		}

		// A lone tab hides the tab strip, while two tabs reselect the earlier index; modes other
		// than 0, 1 and 2, or flags that are turned off, can leave no tabs at all.
		if (getTabWidget().getTabCount() > 1) {
			tabHost.setCurrentTab(currentTabId);
			getTabWidget().setVisibility(View.VISIBLE);
		} else {
			getTabWidget().setVisibility(View.GONE);
		}

	}

	/**
	 * The cast throws ClassCastException if the application object is not an AppState.
	 */
	private AppState getPulseApp() {
		return (AppState) getApplicationContext();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the header views and the tab host are looked up.
		setContentView(R.layout.home_layout);

		extras = getIntent().getExtras();
		if (extras != null) {
			int tabId = extras.getInt("tabId", 0);
			if (tabId == TAB_VPN_ID) {
				getPreferences(MODE_PRIVATE).edit()
						.putString("selectedTabTag", TAG_VPN)
						.commit();
			} else if (tabId == TAB_SECURITY_ID) {
				getPreferences(MODE_PRIVATE).edit()
						.putString("selectedTabTag", TAG_SECURITY)
						.commit();
			}
		}
		uiMode = PreferenceStore.getUiMode();

		ImageView image = (ImageView) findViewById(R.id.logo_header_image);
		TextView text = (TextView) findViewById(R.id.logo_header_text);

		FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
				image.getLayoutParams());
		FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(text
				.getLayoutParams());

		if (getResources().getBoolean(R.bool.left_aligned_logo)) {
			imageParams.gravity = Gravity.LEFT
					| Gravity.CENTER_VERTICAL;
			textParams.gravity = Gravity.RIGHT
					| Gravity.CENTER_VERTICAL;
		} else {
			imageParams.gravity = Gravity.RIGHT
					| Gravity.CENTER_VERTICAL;
			textParams.gravity = Gravity.LEFT
					| Gravity.CENTER_VERTICAL;
		}

		// Show header text if necessary.
		if (getResources().getBoolean(R.bool.show_homescreen_title)) {
			text.setVisibility(View.VISIBLE);
		} else {
			text.setVisibility(View.GONE);
		}

		image.setLayoutParams(imageParams);
		text.setLayoutParams(textParams);

		// The listener is attached before setupTabs, so the tab switches made there are reported
		// to it.
		getTabHost().setOnTabChangedListener(
				new HomeTabChangeListener(HomeActivity.this));

		setupTabs();

		// Start URL filtering.

		Intent intent = new Intent(HomeActivity.this, URLFilterService.class);
		// Passes the current URL filtering preference to the service on each creation.
		intent.putExtra("urlEnabled",
				PreferenceStore.isUrlEnabled());
		intent.setFlags(44);
		startService(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.home_menu, menu);
		return true;
	}

	@Override
	protected void onNewIntent(Intent i) {
		// setIntent makes later getIntent calls return this intent; the tabs are then rebuilt from
		// the new extras and mode.
		setIntent(i);
		extras = i.getExtras();
		if (extras != null) {
			int tabId = extras.getInt("tabId", 0);
			if (tabId == TAB_VPN_ID) {
				getPreferences(MODE_PRIVATE).edit()
						.putString("selectedTabTag", TAG_VPN)
						.commit();
			} else if (tabId == TAB_SECURITY_ID) {
				getPreferences(MODE_PRIVATE).edit()
						.putString("selectedTabTag", TAG_SECURITY)
						.commit();
			}
		}
		uiMode = PreferenceStore.getUiMode();
		setupTabs();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Unhandled ids, menu_refresh among them, return false so the framework's default handling
		// applies.
		boolean retVal = true;

		switch (item.getItemId()) {
		case R.id.tab_vpn_support_item:
			startActivity(new Intent(HomeActivity.this,
					SupportInfoActivity.class));
			break;
		case R.id.tab_vpn_settings_item:
			// Display Settings options
			startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
			break;
		case R.id.tab_vpn_about_item:
			// Show the About screen
			startActivity(new Intent(HomeActivity.this, AboutActivity.class));
			break;
		case R.id.tab_vpn_update_item:
			// Passing true takes the forced path, which resets registration and broadcasts a
			// retry.
			handleRegistration(true);
			break;
		case R.id.tab_vpn_notifications_item:
			// onClick show notifications if any
			startActivity(new Intent(HomeActivity.this,
					PulseNotificationActivity.class));
			break;
		default:
			retVal = false;
			break;
		}
		return retVal;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the current tab tag so that onResume can reselect it.
		getPreferences(MODE_PRIVATE).edit()
				.putString("selectedTabTag",
						getTabHost().getCurrentTabTag()).commit();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The notifications item is shown on every tab whenever at least one notification exists.
		boolean enableNotifications = (PulseNotifications
				.getNumNotifications() == 0 ? false : true);

		MenuItem item1 = menu.findItem(R.id.tab_vpn_support_item);
		MenuItem item2 = menu.findItem(R.id.tab_vpn_settings_item);
		MenuItem item3 = menu.findItem(R.id.tab_vpn_notifications_item);
		MenuItem item4 = menu.findItem(R.id.tab_vpn_update_item);
		MenuItem item5 = menu.findItem(R.id.menu_refresh);

		String tabTag = getTabHost().getCurrentTabTag();
		// VPN tab: refresh shows only while connected with VPN enabled, settings is shown, and
		// update and support are hidden.
		if (tabTag.equals(TAG_VPN)) {
			if ((((AppState) getApplicationContext()).getConnectionState()
					.isConnected())
					&& (((AppState) getApplicationContext()).isVpnEnabled())) {
				item5.setVisible(true);
			} else {
				item5.setVisible(false);
			}
			item4.setVisible(false);
			item1.setVisible(false);
			item2.setVisible(true);
			item3.setVisible(enableNotifications);
		}
		// Security tab: update shows when registration is allowed, settings is shown, and refresh
		// and support are hidden.
		if (tabTag.equals(TAG_SECURITY)) {
			item4.setVisible(DeviceReport.isRegistrationAllowed(getApplicationContext()));
			item5.setVisible(false);
			item1.setVisible(false);
			item2.setVisible(true);
			item3.setVisible(enableNotifications);
		}

		// minimal UI tab options
		if (tabTag.equals(TAG_MINIMAL)) {
			// Minimal tab: support replaces settings, and update uses the same registration check
			// as the security tab.
			item4.setVisible(DeviceReport.isRegistrationAllowed(getApplicationContext()));
			item5.setVisible(false);
			item1.setVisible(true);
			item2.setVisible(false);
			item3.setVisible(enableNotifications);
		}

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		int tmpuiMode = PreferenceStore.getUiMode();
		// A mode change rebuilds the tabs and skips restoring the saved tag on this resume.
		if (uiMode != tmpuiMode) {
			FileLogger.debug("onResume uiMode=" + uiMode
				+ " new uiMode=" + tmpuiMode);
			uiMode = tmpuiMode;
			setupTabs();
		} else {
			String tabTag = getPreferences(MODE_PRIVATE).getString(
					"selectedTabTag", null);
			if (tabTag != null
					&& !getTabHost().getCurrentTabTag().equals(tabTag)) {
				// The saved tag may name a tab that no longer exists, so any failure falls back to
				// the first tab.
				try {
					getTabHost().setCurrentTabByTag(tabTag);
				} catch (Exception ex) {
					getTabHost().setCurrentTab(0);
				}
			}

		}
		// The exit check runs only when the latest intent carried extras.
		if (extras != null) {
			if (ExplicitIntentActivity.isExitRequested()) {
				finish();
			}
		}
	}

}
