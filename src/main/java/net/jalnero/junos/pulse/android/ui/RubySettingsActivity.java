/*
 * Settings screen for traffic acceleration, backed by state kept in the JunosApplication object.
 * Tapping the checkbox calls updateData(true). That runs setAccel, which, depending on the accel
 * mode, updates the application directly or requests VPN permission; the VPN consent result comes
 * back in onActivityResult and turns acceleration on through enablePuma. While the screen is
 * resumed and the status is neither 0 nor 3, a one-second timer task drives stats refreshes.
 * updateStats fills the health, controller, policy, reduction, traffic and version views from
 * AccelStats.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.vpnservice.AccelStats;

public class RubySettingsActivity extends Activity implements View.OnClickListener {

	private TextView mUsernameTv;
	private TextView mSmcController;
	private TextView mAccelStatusMsg;
	private CheckBox mAccelStatusCheckBox;
	/**
	 * Created in onResume only for some status values and cancelled in onPause.
	 */
	private Timer mStatsTimer;

	/**
	 * Tag value stored on the checkbox; onClick switches on it, and case 0 matches this value.
	 */
	private final int BUTTON_ENABLE_OPTIMIZATION = 0;
	/**
	 * The same value appears as a literal in onActivityResult, so the two must stay equal.
	 */
	private final int VPN_REQUEST_CODE = 47802;
	private static final int DIALOG_SMC_CONTROLLER = 1;
	private static final int DIALOG_USERNAME = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ruby_settings);
		initializeUIComponents();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The status may have changed since onResume (the checkbox sets it), so the timer itself
		// tells whether one runs.
		if (mStatsTimer != null) {
			mStatsTimer.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A task starts at once and then runs every 1000 ms.
		int accelStatus = getApplicationReference().getAccelStatus();
		if (accelStatus != 0
				&& accelStatus != 3) {
			mStatsTimer = new Timer();
			mStatsTimer.schedule(new StatsTimerTask(this), 0,
					1000L);
		}
	}

	/**
	 * Marks acceleration enabled and uses the session host as the controller address. It then
	 * calls updateAccel with 1, the value setAccel passes when enabling, and mode 2, the VPN path.
	 */
	private void enablePuma() {
		getApplicationReference().setPumaEnabled(true);

		// setting mAccelController
		String smcController = getApplicationReference().getHost();
		FileLogger.info("Setting puma smc url: " + smcController);
		getApplicationReference().setAccelController(smcController);
		getApplicationReference().updateAccel(1, 2);

	}

	private String getControllerStatus(int controllerStatus) {

		// The array index is the controller status code, for example 1 maps to the validating
		// message. Codes outside 0 to 4 give an empty string.
		String controllerStatusMessages[] = {
				getResources().getString(
						R.string.acc_settings_controller_status_ok),
				getResources().getString(
						R.string.acc_settings_controller_status_validating),
				getResources().getString(
						R.string.acc_settings_controller_status_hello_failed),
				getResources().getString(
						R.string.acc_settings_controller_status_redirect),
				getResources().getString(
						R.string.acc_settings_controller_status_other) };

		return controllerStatus >= 0 && controllerStatus < controllerStatusMessages.length ? new String(
				controllerStatusMessages[controllerStatus]) : "";
	}

	private void initializeUIComponents() {
		final TextView titleText = (TextView) findViewById(R.id.text_title);
		titleText.setText(getString(R.string.acc_settings_title));
		
		mAccelStatusMsg = (TextView) findViewById(R.id.acc_status_desc);
		mAccelStatusCheckBox = (CheckBox) findViewById(R.id.enable_accel_checkbox);
		mAccelStatusCheckBox.setTag(BUTTON_ENABLE_OPTIMIZATION);
		mAccelStatusCheckBox.setOnClickListener(this);

		mSmcController = (TextView) findViewById(R.id.acc_smc_address_desc);
		mUsernameTv = (TextView) findViewById(R.id.acc_username_desc);
		mUsernameTv.setText(getApplicationReference().getUserName());


		// Fills the status views without changing anything, then loads the stats once so the
		// screen is populated before any timer tick.
		updateData(false);
		updateStats();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		FileLogger.info("onActivityResult and resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		int request = 47802;
		if(requestCode == request)
		{
			// Any result other than RESULT_OK, including the user declining VPN consent, leaves
			// acceleration disabled.
			if(resultCode == RESULT_OK)
			{
				enablePuma();
				updateData(false);
			}
			else
			{
				getApplicationReference().setPumaEnabled(false);
			}
		}

	}

	/**
	 * Reads the acceleration status and updates the views with it.
	 */
	private boolean updateData(boolean setAccelStatus)
	{
		// Only the checkbox click passes true, so the status changes only when the user taps the
		// checkbox.
		if (setAccelStatus)
		{
			setAccel();
		}

		boolean isAccelStatusEnabled = false;

		// Only status 2 counts as disabled; any other value, 0 and 3 included, shows the checkbox
		// checked.
		if (getApplicationReference().getAccelStatus() == 2)
		{
			isAccelStatusEnabled = false;
		}
		else
		{
			isAccelStatusEnabled = true;
		}

		mAccelStatusCheckBox.setChecked(isAccelStatusEnabled);

		if (isAccelStatusEnabled)
		{
			mAccelStatusMsg.setText(String.format(
					getString(R.string.acc_settings_status),
					getString(R.string.acc_enabled)));
		}
		else {
			mAccelStatusMsg.setText(String.format(
					getString(R.string.acc_settings_status),
					getString(R.string.acc_disabled)));
		}
		return true;
	}

	/**
	 * Updates the statistics views from the AccelStats of the application.
	 */
	final boolean updateStats() {
		boolean success = false;
		TextView mHealthStatus = (TextView) findViewById(R.id.acc_health_status);
		TextView mControllerStatus = (TextView) findViewById(R.id.acc_controller_status);
		TextView mPolicyName = (TextView) findViewById(R.id.acc_policy_desc);
		TextView mReduction = (TextView) findViewById(R.id.read_reduction);
		TextView mLanWan = (TextView) findViewById(R.id.acc_lan_wan);
		TextView mVersionName = (TextView) findViewById(R.id.version_name);
		ProgressBar mAccReduction = (ProgressBar) findViewById(R.id.acc_reduction);

		AccelStats acc_stats = getApplicationReference().getAccelStats();

		if (acc_stats == null)
		{
			FileLogger.info("Could not retrieve AccelStats from the vpn service");
			mHealthStatus.setText("");
			mControllerStatus.setText("");
			mPolicyName.setText("");
			mReduction.setText("");
			mLanWan.setText("");
			mVersionName.setText("");

			mAccReduction.setProgress(0);
			success = false;
		}
		else
		{
			mSmcController.setText(acc_stats.controller_name);

			mHealthStatus.setText(getApplicationReference().getHealthStatusText(acc_stats.health_status));
			mControllerStatus.setText(getControllerStatus(acc_stats.controller_status));
			mPolicyName.setText(acc_stats.policy_name);

			FileLogger.info("wan bytes = " + acc_stats.wan_bytes);
			FileLogger.info("lan bytes = " + acc_stats.lan_bytes);

			// Reduction is the share of LAN bytes saved on the WAN, for example lan 1000 and wan
			// 250 give 0.75 and 75%. If wan is at least lan, or lan is 0 (giving -Infinity or
			// NaN), the test d > 0 fails and 0 is shown; the cast drops the fraction, so 0.756
			// becomes 75.
			double d = 1.0 - ((double) acc_stats.wan_bytes / (double) acc_stats.lan_bytes);
			int reduction = 0;
			if (d > 0) {
				reduction = (int) (d * 100);
			}

			mReduction.setText(String.format("%d%%", reduction));
			mAccReduction.setProgress(reduction);

			// Converts bytes to mebibytes shown with two decimals; for example, 1572864 bytes
			// shows as 1.50MB.
			double mb = 1024.0 * 1024.0;
			double lan = (double) acc_stats.lan_bytes / mb;
			double wan = (double) acc_stats.wan_bytes / mb;

			mLanWan.setText(String.format("%1.2f", lan) + "MB" + "/"
					+ String.format("%1.2f", wan) + "MB");

			mVersionName.setText(acc_stats.version_string);

			int state = getApplicationReference().getAccelStatus();
			// Uses the same rule as updateData: only status 2 is greyed out.
			boolean optimizing = state != 2;

			if (optimizing)
			{
				mControllerStatus.setTextColor(getResources().getColor(R.drawable.text_timeleft));
				mReduction.setTextColor(getResources().getColor(R.drawable.text_timeleft));
				mLanWan.setTextColor(getResources().getColor(R.drawable.text_timeleft));
				mHealthStatus.setTextColor(getResources().getColor(R.drawable.text_timeleft));
			}
			else
			{
				mControllerStatus.setTextColor(Color.GRAY);
				mReduction.setTextColor(Color.GRAY);
				mLanWan.setTextColor(Color.GRAY);
				mHealthStatus.setTextColor(Color.GRAY);
			}

			success = true;
		}
		return success;
	}

	/**
	 * This function checks the current accelMode and configures according to
	 * it.
	 */
	private void setAccel() {

		int accelMode = getApplicationReference().getAccelMode();
		
		FileLogger.info("setAccel: accelMode = " +  accelMode);
		// Android toggles a CheckBox before calling its click listener, so isChecked here is the
		// state the user just chose.
		if (mAccelStatusCheckBox.isChecked()) { // User wants to enable puma

			// In mode 1 the change goes through updateAccel only while a session exists; otherwise
			// only the stored status changes. Modes other than 1 and 2 do nothing.
			if (accelMode == 1) {
				if (getApplicationReference().getSession() != null) {
					getApplicationReference().updateAccel(1, 1);
				} else {
					getApplicationReference().setAccelStatus(1);
				}
		    }
			else if (accelMode == 2) // Start VPN service
			{
				// Enabling in mode 2 waits for VPN consent; acceleration is turned on later by
				// enablePuma.
				getVpnPermission();
			}
		} else { // User wants to disable puma
			if (accelMode == 1) {
				if (getApplicationReference().getSession() != null) {
					getApplicationReference().updateAccel(2, 1);
				} else {
					getApplicationReference().setAccelStatus(2);
				}
			} else if (accelMode == 2)
			{
				getApplicationReference().updateAccel(2, accelMode);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only views tagged with an Integer may use this listener, or the cast throws.
		int intentId = (Integer) v.getTag();
		switch (intentId) {
		case 0:
			updateData(true);
			break;

		default:
			break;
		}
	}

	/**
	 * Method using which ApplicationContext to the calling Activities is
	 * returned
	 *
	 * @return An instance of JunosApplication
	 */
	private JunosApplication getApplicationReference() {
		return (JunosApplication) this.getApplicationContext();
	}


	private int getVpnPermission() {
		// Below Ice Cream Sandwich nothing happens. VpnService.prepare returns null when consent
		// was already given, so acceleration is enabled at once; otherwise the consent screen is
		// launched.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			final Intent vpnPrepareIntent = VpnService.prepare(RubySettingsActivity.this.getApplicationContext());
			final int request = VPN_REQUEST_CODE;
			if (vpnPrepareIntent != null) {
				startActivityForResult(vpnPrepareIntent, request);
			} else {
				enablePuma();
			}
		}
		// The return value is fixed at 1 and the caller ignores it.
		return 1;
	}

}
