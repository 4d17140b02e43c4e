/*
 * Builds and keeps current the app's main security menu, where each row (app update, antivirus,
 * backup, anti-theft features, upsell, upsell web page, monitor) is shown or hidden and filled in
 * from PreferenceStore and DeviceReport state. onCreate loads the upsell URL and may start
 * registration. onResume runs refreshItems and then refreshTimers, and each visible row gets an
 * ACTION_* tag so one onClick can route the tap to the matching screen. When the base class
 * reports the remote service connected, the activity registers a broadcast receiver and a scan
 * callback. The receiver is released in onDestroy, and the callback and the timed refresh on
 * timerHandler are released in onPause. onStart may ask for device admin, and onActivityResult
 * records a refusal in deviceAdminAdded.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.Calendar;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.scan.ScanManager;
import net.jalnero.junos.pulse.android.malware.rules.ThreatStore;
import net.jalnero.junos.pulse.android.aidl.ScanCallback;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.core.PulseNotifications;

/**
 * Acts as the click listener for every menu row it makes clickable, reading back the Integer tag
 * set during refresh to decide which action to take.
 */
public class SecurityActivity extends RemoteServiceActivity implements View.OnClickListener {

		
	// The ids of menu items on main page 
	private static final int ACTION_ANTIVIRUS = 1;
	/**
	 * The ACTION_* values are stored as view tags by the refresh methods and read back in
	 * onClick's switch, so each must stay distinct and match a case there.
	 */
	private static final int ACTION_BACKUP = 2;
	private static final int ACTION_MONITOR = 3;
	private static final int ACTION_UPDATE = 4;
	private static final int ACTION_ANTITHEFT = 5;
	private static final int ACTION_VALIDATION = 6;
	private static final int ACTION_UPSELL = 7;
	/**
	 * Request code passed to startActivityForResult for the device admin prompt and matched in
	 * onActivityResult; any other request code is ignored there.
	 */
	private static final int DEVICE_ADMIN_REQUEST = 0xbeef;
	/**
	 * Set once in onCreate by loadUpsellUrl. While it is null or empty the upsell web row stays
	 * hidden and a validation click does nothing.
	 */
	private String upsellUrl = null;
	/**
	 * Cached from PreferenceStore.getAutoRegistrationState() at the start of refreshItems. The
	 * value 2 hides the antivirus, backup and monitor rows. Because it starts at 2, those rows
	 * stay hidden until refreshItems has run.
	 */
	private int registrationState = 2;
		
	// Receiver to receive background updater broadcast.
	SecurityUpdateReceiver appUpdateReceiver = new SecurityUpdateReceiver(this);
	/**
	 * Set true only after registerReceiver succeeds in onServiceConnected. onDestroy checks it
	 * because unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	boolean receiverRegistered = false;
	/**
	 * Becomes true only when the user cancels the device admin prompt. After that, onStart and
	 * checkDeviceAdmin stop prompting for the rest of this instance's life; a new instance starts
	 * at false again.
	 */
	private boolean deviceAdminAdded = false;

	
	// Utilities methods
	/**
	 * @param title Title of alert popup
	 * @param message Message to be displayed on alert popup
	 */
	private void showPopup(String title, String message) {

		// GenericPopupActivity receives the two strings under the extras "title" and "message".
		Intent alertPopupIntent = new Intent(this, GenericPopupActivity.class);

		alertPopupIntent.putExtra("title", title);
		alertPopupIntent.putExtra("message", message);

		this.startActivity(alertPopupIntent);
	}
	
	/**
	 * Load remote upsell URL with appropriate UUID filled in. 
	 */
	private void loadUpsellUrl() {
		// The resource holds an "_UUID_" placeholder that is swapped for the device UUID. For
		// example, "id=_UUID_" with UUID "abc" becomes "id=abc". If the UUID is empty, the
		// placeholder text stays in the URL unchanged.
		upsellUrl = getString(R.string.activation_upsell_url);
		if (upsellUrl != null) {
			String uuid = PreferenceStore.getDeviceUuid();
			if (!TextUtils.isEmpty(uuid)) {
				upsellUrl = upsellUrl.replace("_UUID_", uuid);
			}
		}	
	}
	
	/**
	 * Display device admin intent, if required.
	 */
	private void checkDeviceAdmin() {
				
		// If registration is still required, or the device admin prompt has already been answered,
		// there is no further work to do
		if (deviceAdminAdded == true || DeviceReport.isRegistrationRequired(this.getApplicationContext()) == true)
		{
			// The prompt is skipped once the user has refused it in this instance, and also while
			// registration is still pending, so it never appears over the registration flow.
			return;
		}
		
	    // If device admin is not supported on this platform, we exit as well.
	    if (DeviceReport.isDeviceAdminSupported() == false)
	    {
	    	return;
	    } 
	    
	    // Put up the device admin prompt.
        ComponentName deviceAdmin = PreferenceStore.getAdminComponent();
        // The prompt is shown only when the stored admin component is not already active. The
        // user's answer comes back through onActivityResult with DEVICE_ADMIN_REQUEST.
        DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (!dpm.isAdminActive(deviceAdmin)) {
           Intent deviceAdminIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
           deviceAdminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
           deviceAdminIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, 
        		                      getString(R.string.device_admin_required_explanation, getString(R.string.product_name)));
           startActivityForResult(deviceAdminIntent, DEVICE_ADMIN_REQUEST);
        }
	}
	
	/**
	 * Re-reads all state and redraws every row. Its blocks match refreshUpdateItem,
	 * refreshBackupItem, refreshFeaturesItem, refreshRegistrationItem, refreshUpsellWebItem and
	 * refreshMonitorItem, so a change to one copy must be made in both. Antivirus is the only row
	 * delegated to its own method.
	 */
	private void refreshItems() {
		// The store is initialised with the application context before any getter below runs. The
		// cached registrationState must be set before refreshAntiVirusItem reads it further down.
		PreferenceStore.init(getApplicationContext());
		registrationState = PreferenceStore.getAutoRegistrationState();
		
		/* Handle App Update Item. */
		FrameLayout appUpdateFrame = (FrameLayout) this.findViewById(R.id.appUpdateFrame);
			TextView appUpdateStatusView = null;
		
		// The update row appears only when the appUpdateSupported resource flag is true and either
		// virusguard is both visible and enabled, or an in-app update is running.
		if (getResources().getBoolean(R.bool.appUpdateSupported) == true && 
			((PreferenceStore.isVirusguardVisible() && 
			   PreferenceStore.isVirusguardEnabled()) ||	
			  PreferenceStore.isInAppUpdating() == true)
		) {
			appUpdateFrame.setVisibility(View.VISIBLE);
			appUpdateFrame.setTag(ACTION_UPDATE);
			appUpdateFrame.setOnClickListener(this);
			
			appUpdateStatusView = (TextView) this.findViewById(R.id.updateAppDetailsView);
			ViewFlipper appUpdateViewFlipper = (ViewFlipper) this.findViewById(R.id.appUpdateStatusIndicatorFlipper);
			
			// With virusguard visible and enabled, flipper child 0 shows the pending-update text.
			// Otherwise this branch is reached only because isInAppUpdating is true, and child 1
			// shows the updater status.
			if ((PreferenceStore.isVirusguardVisible() && 
				   PreferenceStore.isVirusguardEnabled())
			) {				
				appUpdateViewFlipper.setDisplayedChild(0);
				if (DeviceReport.isAppUpdatePending(this)) 
				{
				    appUpdateStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warning_icon, 0, 0, 0);
				    
				    // An update mode of 0 shows the "scheduled" text, and any other mode shows
				    // "required".
				    if (PreferenceStore.getUpdateMode() == 0) {
				        appUpdateStatusView.setText(R.string.update_app_status_update_scheduled);
				    } else {
				        appUpdateStatusView.setText(R.string.update_app_status_update_required);
				    }
				} else {
					
				    appUpdateStatusView.setText(R.string.update_app_status_up_to_date);
				    appUpdateStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_icon, 0, 0, 0);
				}
	
				// updateAppStatus writes to the separate updateAppStatusView and may start the
				// shared flipper cycling, so the details text set just above is left as is.
				if (PreferenceStore.isInAppUpdating()) {
					FileLogger.debug("useInAppUpdating calling updateAppUpdate");
					updateAppStatus();
				}
			} else {
				 appUpdateViewFlipper.setDisplayedChild(1);
				 appUpdateStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				 // Every status other than UP_TO_DATE and OUT_OF_DATE falls to the default case
				 // and shows the not-enough-resources text.
				 switch(DeviceReport.getAppUpdateStatus(this)) {
					
				 case UP_TO_DATE:
					 appUpdateStatusView.setText(getString(R.string.app_updater_whats_new_up_to_date));
					 break;
					 
				 case OUT_OF_DATE:
					 appUpdateStatusView.setText(getString(R.string.app_updater_whats_new_out_of_date));
					 break;
					 
				 default:
					 appUpdateStatusView.setText(getString(R.string.app_updater_whats_new_not_enough_system_resources));
					 break;
				 }
			} 
		} else {
			appUpdateFrame.setVisibility(View.GONE);
		}
		
		/* Handle Antivirus item. */
		refreshAntiVirusItem();
		
		/* Handle Backup and Restore item. */
		LinearLayout backupItem = (LinearLayout) this.findViewById(R.id.backup_item);

		// Backup needs both a registration state other than 2 and the backup visibility flag.
		// Otherwise the row is hidden entirely.
		if ((registrationState != 2 &&
				PreferenceStore.isBackupVisible()))  
		{
			backupItem.setVisibility(View.VISIBLE);

			String backupText = getString(R.string.security_backup);
			String backupDetails = null;
			
			// The colour starts as red and is overwritten by each branch: orange when backup is
			// inactive, red when no valid backup date exists, and red or green depending on how
			// old the backup is.
			int backupDrawable = R.drawable.status_red;
			if (PreferenceStore.isBackupActive()) 
			{
				backupItem.setEnabled(true);
				Calendar localCalendar = PreferenceStore.getLastBackupDate();
				if(	localCalendar != null 
					&& DeviceReport.toMillis(localCalendar) > 0)
				{
					// If it has been over 30 days, show in red otherwise show in green (if have backped up).
					long timeSinceLastBackup = System.currentTimeMillis() - localCalendar.getTimeInMillis();
					// The limit is 30 times AlarmManager.INTERVAL_DAY, which is 2,592,000,000 ms.
					// A backup 31 days old shows red and one 10 days old shows green. A backup
					// dated in the future gives a negative difference and so shows green.
					if (timeSinceLastBackup > AlarmManager.INTERVAL_DAY * 30)
						backupDrawable = R.drawable.status_red;
					else 
						backupDrawable = R.drawable.status_green;
					backupDetails = this.getString(R.string.last_backup_at, DeviceReport.formatTime(localCalendar, this.getApplicationContext()));
				} else {
					backupDetails = getString(R.string.last_backup_none);
					backupDrawable = R.drawable.status_red;
				}
			} 
			else 
			{
				// Inactive backup still leaves the row clickable, and onClick then opens the
				// upsell screen with feature 2 instead of the backup screen.
				backupDetails = getString(R.string.last_backup_disable);
				backupDrawable = R.drawable.status_orange_indicator;
			}

			backupItem.setTag(ACTION_BACKUP);
			backupItem.setClickable(true);
			backupItem.setOnClickListener(this);
			
			((TextView)backupItem.findViewById(R.id.primary_company_text)).setText(backupText);
			((TextView)backupItem.findViewById(R.id.secondary_company_text)).setText(backupDetails);
			((ImageView)backupItem.findViewById(R.id.status_dot)).setImageResource(backupDrawable);
		} 
		else 
		{
			backupItem.setVisibility(View.GONE);
		}
		
		/* Handle Security features item. */		
		int numSecurityFeatures = 0;
		int numSecurityFeaturesEnabled = 0;
		if(PreferenceStore.isAntiTheftHidden() == false) {
			if(PreferenceStore.isAtLocateVisible()) {
				numSecurityFeatures += 1;
				if(PreferenceStore.isAtLocateActive())
					numSecurityFeaturesEnabled++;
			}
			
			if(PreferenceStore.isAtScreamVisible()) {
				numSecurityFeatures += 1;
				if(PreferenceStore.isAtScreamActive())
					numSecurityFeaturesEnabled++;
			}
			if(PreferenceStore.isAtLockVisible()) {
				numSecurityFeatures += 1;
				if(PreferenceStore.isAtLockActive())
					numSecurityFeaturesEnabled++;
			}
			if(PreferenceStore.isAtWipeVisible()) {
				numSecurityFeatures += 1;
				if(PreferenceStore.isAtWipeActive())
					numSecurityFeaturesEnabled++;
			}
			if(numSecurityFeatures > 0) //device admin items are counted only when other features are present
			{
				numSecurityFeatures++;
				if(PreferenceStore.isDeviceAdminEnabled())
					numSecurityFeaturesEnabled++;

				// When encryption is required, a storage status other than 10 adds one to both
				// counts, and status 10 adds nothing. When encryption is not required, SDK 11 or
				// later adds one to the total only, so it counts as a disabled feature.
				if (PreferenceStore.isRequireEncryption()) {
					if (PreferenceStore.getStorageEncryptionStatus() != 10) {
						numSecurityFeatures++;
						numSecurityFeaturesEnabled++;
					}
				} else if (Build.VERSION.SDK_INT >= 11)
					numSecurityFeatures++;
			}
		}
		
		LinearLayout featuresItem = (LinearLayout) this.findViewById(R.id.antitheft_item);
		if (numSecurityFeatures == 0)
		{
			featuresItem.setVisibility(View.GONE);
		}
		else
		{
			featuresItem.setVisibility(View.VISIBLE);
			
			String featuresText = getString(R.string.anti_theft_label);

			featuresItem.setTag(ACTION_ANTITHEFT);
			featuresItem.setClickable(true);
			featuresItem.setOnClickListener(this);
			
			((TextView)featuresItem.findViewById(R.id.primary_company_text)).setText(featuresText);
			
			TextView featureItemSecondaryCompanyTV = ((TextView)featuresItem.findViewById(R.id.secondary_company_text));			
			
			int featureOnOffImage;
			// The full icon needs exactly 6 enabled, which happens only when all four features are
			// visible and active, admin is enabled, and encryption is required with status other
			// than 10. With fewer visible features, for example 3 of 3 enabled, the partial icon
			// is shown.
			if (numSecurityFeaturesEnabled == 6)	//all six enabled
			{
				featureOnOffImage = R.drawable.features_on_icon;
			}
			else if (numSecurityFeaturesEnabled > 0) //few features enabled
			{
				featureOnOffImage = R.drawable.features_partial_icon;
			}
			else //all disabled
			{
				featureOnOffImage = R.drawable.features_off_icon;
			}
			
			// The enabled count and the total are passed in that order as the two format arguments
			// of features_on.
			if(numSecurityFeaturesEnabled > 0) //some features enabled
				featureItemSecondaryCompanyTV.setText(getString(R.string.features_on, numSecurityFeaturesEnabled, numSecurityFeatures));
			else	//all disabled
				featureItemSecondaryCompanyTV.setText(getString(R.string.features_all_off));
			
			ImageView featureImageView = ((ImageView)featuresItem.findViewById(R.id.status_dot));
			featureImageView.setImageResource(featureOnOffImage);
		}
		
		/* Handle security features upsell item. */
		FrameLayout upsellUrlFrame = (FrameLayout) this.findViewById(R.id.upsellUrlFrame);
		LinearLayout upsellFrame = (LinearLayout) this.findViewById(R.id.upsell_item);
		// Static upsell shows a text-only frame, with no tag or listener set, whose message
		// depends on subscription status. Otherwise a clickable row tagged ACTION_UPSELL is shown.
		// Each branch hides the other view so only one of them is visible.
		if (PreferenceStore.isUpsellAvailable()) {
			if (PreferenceStore.isStaticUpsell()) {				
				upsellFrame.setVisibility(View.GONE);
				upsellUrlFrame.setVisibility(View.VISIBLE);
				
				TextView staticUpsellUrlText = (TextView) this.findViewById(R.id.staticUpsellUrlText);
				if (PreferenceStore.isSubscribed()) {
					staticUpsellUrlText.setText(R.string.activation_status_registered_subscription_expired);
					staticUpsellUrlText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_icon, 0, 0, 0);
				} else {
					staticUpsellUrlText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warning_icon, 0, 0, 0);
					staticUpsellUrlText.setText(R.string.activation_status_upsell_msg);
				}
			} 
			else {
				upsellUrlFrame.setVisibility(View.GONE);
				
				upsellFrame.setTag(ACTION_UPSELL);
				upsellFrame.setVisibility(View.VISIBLE);
				upsellFrame.setClickable(true);
				upsellFrame.setOnClickListener(this);
				
				String upsellPrimaryText = getString(R.string.upsell_primary_text);
				String upsellSecondaryText = getString(R.string.activation_status_upsell_msg);
				((TextView)upsellFrame.findViewById(R.id.primary_company_text)).setText(upsellPrimaryText);
				((TextView)upsellFrame.findViewById(R.id.secondary_company_text)).setText(upsellSecondaryText);
				((ImageView)upsellFrame.findViewById(R.id.status_dot)).setImageResource(R.drawable.upsell_feature_indicator);
			}
		} else {	
			upsellFrame.setVisibility(View.GONE);
			upsellUrlFrame.setVisibility(View.GONE);
		}
		
		/* Handle upsell web page item. */
		boolean skipUpsellWebPage = true;
		// The web row needs both the store's availability flag and a non-empty upsellUrl from
		// onCreate.
		if (PreferenceStore.isUpsellWebPageAvailable() && !TextUtils.isEmpty(upsellUrl)) {
			skipUpsellWebPage = false;
		}
		LinearLayout upsellWebItem = (LinearLayout) this.findViewById(R.id.upsellWebItem);
		
		if (skipUpsellWebPage) {
			upsellWebItem.setVisibility(View.GONE);
		} else {
			upsellWebItem.setVisibility(View.VISIBLE);
			upsellWebItem.setTag(ACTION_VALIDATION);
			
			int upsellWebIcon = 0;
			// When the web page is not enabled, the row is still shown but with the disabled icon
			// and made non-clickable.
			if (PreferenceStore.isUpsellWebPageEnabled()) {
				upsellWebItem.setClickable(true);
				upsellWebItem.setOnClickListener(this);
				upsellWebIcon = R.drawable.upsell_web_page_icon;
			} else {
				upsellWebItem.setClickable(false);
				upsellWebIcon = R.drawable.upsell_web_page_icon_disabled;
			}
			((TextView)upsellWebItem.findViewById(R.id.primary_company_text)).setText(getString(R.string.upsell_web_page_primary_text));
			((TextView)upsellWebItem.findViewById(R.id.secondary_company_text)).setText(getString(R.string.upsell_web_page_secondary_text));
			((ImageView)upsellWebItem.findViewById(R.id.status_dot)).setImageResource(upsellWebIcon);
		}
		
		/* Handle Monitor Control */
		LinearLayout monitorControlItem = (LinearLayout) this.findViewById(R.id.monitor_item);
		// Monitor follows the same registration-state-2 rule as antivirus and backup.
		if ((registrationState != 2 &&
				PreferenceStore.isMonitorVisible())) 
		{
			monitorControlItem.setVisibility(View.VISIBLE);
			
			TextView primaryTextView = (TextView)monitorControlItem.findViewById(R.id.primary_company_text);
			TextView secondaryTextView = (TextView)monitorControlItem.findViewById(R.id.secondary_company_text);
			
			primaryTextView.setText(getString(R.string.security_monitor));
			
			// setEnabled(true) is called only in the enabled branch. In both branches the row
			// stays clickable, and a disabled monitor sends the user to the upsell screen with
			// feature 1.
			if(PreferenceStore.isMonitorEnabled() )
			{
				String secondaryText = getString(R.string.anti_theft_detail_on,getString(R.string.button_enabled));
				secondaryTextView.setText(secondaryText);
				monitorControlItem.setEnabled(true);
				((ImageView)monitorControlItem.findViewById(R.id.status_dot)).setImageResource(R.drawable.menu_green_dot);
				
			} else {
				String secondaryText = getString(R.string.anti_theft_detail_on,getString(R.string.button_disabled));
				secondaryTextView.setText(secondaryText);
				((ImageView)monitorControlItem.findViewById(R.id.status_dot)).setImageResource(R.drawable.global_disabled_icon);
			}	
			
			monitorControlItem.setTag(ACTION_MONITOR);
			monitorControlItem.setClickable(true);
			monitorControlItem.setOnClickListener(this);

		} 
		else 
		{
			monitorControlItem.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same logic as the update block in refreshItems. It does not call PreferenceStore.init, so
	 * the store must already be initialised.
	 */
	private void refreshUpdateItem()
	{
		/* Handle App Update Item. */
		FrameLayout appUpdateFrame = (FrameLayout) this.findViewById(R.id.appUpdateFrame);
		TextView appUpdateStatusView = null;
	
		if (getResources().getBoolean(R.bool.appUpdateSupported) == true && 
				((PreferenceStore.isVirusguardVisible() && 
						PreferenceStore.isVirusguardEnabled()) ||	
						PreferenceStore.isInAppUpdating() == true)
		) {
			appUpdateFrame.setVisibility(View.VISIBLE);
			appUpdateFrame.setTag(ACTION_UPDATE);
			appUpdateFrame.setOnClickListener(this);
			
			appUpdateStatusView = (TextView) this.findViewById(R.id.updateAppDetailsView);
			ViewFlipper appUpdateViewFlipper = (ViewFlipper) this.findViewById(R.id.appUpdateStatusIndicatorFlipper);
			
			if ((PreferenceStore.isVirusguardVisible() && 
					PreferenceStore.isVirusguardEnabled())
			) {				
				appUpdateViewFlipper.setDisplayedChild(0);
				if (DeviceReport.isAppUpdatePending(this)) 
				{
					appUpdateStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warning_icon, 0, 0, 0);
					
					if (PreferenceStore.getUpdateMode() == 0) {
						appUpdateStatusView.setText(R.string.update_app_status_update_scheduled);
					} else {
						appUpdateStatusView.setText(R.string.update_app_status_update_required);
					}
				} else {
					
					appUpdateStatusView.setText(R.string.update_app_status_up_to_date);
					appUpdateStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_icon, 0, 0, 0);
				}
				
				if (PreferenceStore.isInAppUpdating()) {
					FileLogger.debug("useInAppUpdating calling updateAppUpdate");
					updateAppStatus();
				}
			} else {
				appUpdateViewFlipper.setDisplayedChild(1);
				appUpdateStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				switch(DeviceReport.getAppUpdateStatus(this)) {
					
				case UP_TO_DATE:
					appUpdateStatusView.setText(getString(R.string.app_updater_whats_new_up_to_date));
					break;
					
				case OUT_OF_DATE:
					appUpdateStatusView.setText(getString(R.string.app_updater_whats_new_out_of_date));
					break;
					
				default:
					appUpdateStatusView.setText(getString(R.string.app_updater_whats_new_not_enough_system_resources));
					break;
				}
			} 
		} else {
			appUpdateFrame.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same logic as the upsell block in refreshItems. The static frame and the clickable row are
	 * mutually exclusive.
	 */
	private void refreshRegistrationItem()
	{
		/* Handle security features upsell item. */
		FrameLayout upsellUrlFrame = (FrameLayout) this.findViewById(R.id.upsellUrlFrame);
		LinearLayout upsellFrame = (LinearLayout) this.findViewById(R.id.upsell_item);
		if (PreferenceStore.isUpsellAvailable()) {
			if (PreferenceStore.isStaticUpsell()) {				
				upsellFrame.setVisibility(View.GONE);
				upsellUrlFrame.setVisibility(View.VISIBLE);
				
				TextView staticUpsellUrlText = (TextView) this.findViewById(R.id.staticUpsellUrlText);
				if (PreferenceStore.isSubscribed()) {
					staticUpsellUrlText.setText(R.string.activation_status_registered_subscription_expired);
					staticUpsellUrlText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_icon, 0, 0, 0);
				} else {
					staticUpsellUrlText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warning_icon, 0, 0, 0);
					staticUpsellUrlText.setText(R.string.activation_status_upsell_msg);
				}
			} 
			else {
				upsellUrlFrame.setVisibility(View.GONE);
				
				upsellFrame.setTag(ACTION_UPSELL);
				upsellFrame.setVisibility(View.VISIBLE);
				upsellFrame.setClickable(true);
				upsellFrame.setOnClickListener(this);
				
				String upsellPrimaryText = getString(R.string.upsell_primary_text);
				String upsellSecondaryText = getString(R.string.activation_status_upsell_msg);
				((TextView)upsellFrame.findViewById(R.id.primary_company_text)).setText(upsellPrimaryText);
				((TextView)upsellFrame.findViewById(R.id.secondary_company_text)).setText(upsellSecondaryText);
				((ImageView)upsellFrame.findViewById(R.id.status_dot)).setImageResource(R.drawable.upsell_feature_indicator);
			}
		} else {	
			upsellFrame.setVisibility(View.GONE);
			upsellUrlFrame.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads the registrationState field without reloading it, so it relies on refreshItems having
	 * cached the current value first. The drawable starts as the threat indicator and changes to
	 * the malware-free one only when a last-scan date exists and the threat count is 0.
	 */
	final void refreshAntiVirusItem(){
		/* Handle Antivirus item. */
		LinearLayout antiVirusItem = (LinearLayout) this.findViewById(R.id.antivirus_item);
		if (registrationState != 2 
			&& PreferenceStore.isVirusguardVisible()) 
		{
			antiVirusItem.setVisibility(View.VISIBLE);

			String avDetails = null;
			String avText = getString(R.string.security_antivirus);
			int avDrawable = R.drawable.threat_detected_indicator;
			// Scan details, notifications and the threat count are worked out only while
			// virusguard is enabled. When it is disabled, the row shows the upsell indicator
			// instead.
			if (PreferenceStore.isVirusguardEnabled()) {
				antiVirusItem.setEnabled(true);

				Calendar localCalendar = PreferenceStore.getLastScanDate();
				if (localCalendar != null)
				{
					if (DeviceReport.isScanInProgress() == true)
					{
						avDetails = getString(R.string.scanner_scan_in_progress);

						// The store says a scan is running, but neither the scan manager nor a
						// scheduled scan is. The scan-due notification (id 11) is therefore
						// posted.
						if (!(ScanManager.isScanning()) &&
								!(DeviceReport.isScheduledScanRunning(this.getApplicationContext())))
							PulseNotifications.addNotification(this.getApplicationContext(), 11, 0);
					}
					else
					{
						// Each refresh keeps notification 11 in step with whether a periodic scan
						// is due, adding or removing it.
						if (DeviceReport.isPeriodicScanDue()) PulseNotifications.addNotification(this.getApplicationContext(), 11, 0); else PulseNotifications.removeNotification(this.getApplicationContext(), 11);

						// A stored date whose DeviceReport.toMillis value is 0 or less is treated
						// as never scanned.
						if(DeviceReport.toMillis(localCalendar) > 0)
							avDetails = getString(R.string.security_antivirus_details, DeviceReport.formatTime(localCalendar, this.getApplicationContext()));
						else
							avDetails = getString(R.string.security_antivirus_details_notscan);
					}
					// The threat count and notification 4 are handled only when a last-scan date
					// exists. With no date, the row keeps the threat indicator and shows the
					// in-progress or not-scanned text.
					int virusCount = ThreatStore.getThreatCount(this.getApplicationContext());
					
					// Notification 4 is added while an app update is pending and removed
					// otherwise.
					if (DeviceReport.isAppUpdatePending(this)) PulseNotifications.addNotification(this.getApplicationContext(), 4, 0); else PulseNotifications.removeNotification(this.getApplicationContext(), 4);

					if (virusCount > 0) 
					{
						// The plural resource picks its form from virusCount and also formats the
						// count into the text, so 1 and 3 can give different wording.
						avText = getResources().getQuantityString(R.plurals.security_antivirus_threat, virusCount, virusCount);
					} 
					else
					{
						avDrawable = R.drawable.malware_free_indicator;
					}
				} 
				else
				{
					if (DeviceReport.isScanInProgress() == true)
					{
						avDetails = getString(R.string.scanner_scan_in_progress);
					}
					else
					{
						avDetails = getString(R.string.security_antivirus_details_notscan);
					}
				}
			} 
			else 
			{
				// The disabled case keeps the row enabled and clickable, and onClick routes it to
				// the upsell screen with feature 0.
				antiVirusItem.setEnabled(true);
				
				avDrawable = R.drawable.insights_upsell_indicator;
				avDetails = getString(R.string.anti_virus_upsell);
			}

			antiVirusItem.setTag(ACTION_ANTIVIRUS);
			antiVirusItem.setClickable(true);
			antiVirusItem.setOnClickListener(this);
			
			((TextView)antiVirusItem.findViewById(R.id.primary_company_text)).setText(avText);
			((TextView)antiVirusItem.findViewById(R.id.secondary_company_text)).setText(avDetails);
			((ImageView)antiVirusItem.findViewById(R.id.status_dot)).setImageResource(avDrawable);

		}
		else
		{
			antiVirusItem.setVisibility(View.GONE);			
		}
	}
	
	/**
	 * Same logic as the backup block in refreshItems, including the 30-day red/green rule. It
	 * depends on registrationState already being cached.
	 */
	private void refreshBackupItem()
	{
		/* Handle Backup and Restore item. */
		LinearLayout backupItem = (LinearLayout) this.findViewById(R.id.backup_item);
				
		if (registrationState != 2 &&
				PreferenceStore.isBackupVisible()) 
		{
			backupItem.setVisibility(View.VISIBLE);

			String backupText = getString(R.string.security_backup);
			String backupDetails = null;
			
			int backupDrawable = R.drawable.status_red;
			if (PreferenceStore.isBackupActive()) 
			{
				backupItem.setEnabled(true);
				Calendar localCalendar = PreferenceStore.getLastBackupDate();
				if(	localCalendar != null 
					&& DeviceReport.toMillis(localCalendar) > 0)
				{
					// If it has been over 30 days, show in red otherwise show in green (if have backped up).
					long timeSinceLastBackup = System.currentTimeMillis() - localCalendar.getTimeInMillis();
					if (timeSinceLastBackup > AlarmManager.INTERVAL_DAY * 30)
						backupDrawable = R.drawable.status_red;
					else 
						backupDrawable = R.drawable.status_green;
					backupDetails = this.getString(R.string.last_backup_at, DeviceReport.formatTime(localCalendar, this.getApplicationContext()));
				} else {
					backupDetails = getString(R.string.last_backup_none);
					backupDrawable = R.drawable.status_red;
				}
			} 
			else 
			{
				backupDetails = getString(R.string.last_backup_disable);
				backupDrawable = R.drawable.status_orange_indicator;
			}

			backupItem.setTag(ACTION_BACKUP);
			backupItem.setClickable(true);
			backupItem.setOnClickListener(this);
			
			((TextView)backupItem.findViewById(R.id.primary_company_text)).setText(backupText);
			((TextView)backupItem.findViewById(R.id.secondary_company_text)).setText(backupDetails);
			((ImageView)backupItem.findViewById(R.id.status_dot)).setImageResource(backupDrawable);
		} 
		else 
		{
			backupItem.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Same counting as the features block in refreshItems: at most four anti-theft items, plus one
	 * for device admin, plus at most one for encryption, for a maximum of 6.
	 */
	private void refreshFeaturesItem()
	{
		/* Handle Security features item. */		
		int numSecurityFeatures = 0;
		int numSecurityFeaturesEnabled = 0;
		if(PreferenceStore.isAntiTheftHidden() == false) {
			if(PreferenceStore.isAtLocateVisible()) {
				numSecurityFeatures += 1;
				if(PreferenceStore.isAtLocateActive())
					numSecurityFeaturesEnabled++;
			}
			
			if(PreferenceStore.isAtScreamVisible()) {
				numSecurityFeatures += 1;
				if(PreferenceStore.isAtScreamActive())
					numSecurityFeaturesEnabled++;
			}
			if(PreferenceStore.isAtLockVisible()) {
				numSecurityFeatures += 1;
				if(PreferenceStore.isAtLockActive())
					numSecurityFeaturesEnabled++;
			}
			if(PreferenceStore.isAtWipeVisible()) {
				numSecurityFeatures += 1;
				if(PreferenceStore.isAtWipeActive())
					numSecurityFeaturesEnabled++;
			}
			if(numSecurityFeatures > 0) //device admin items are counted only when other features are present
			{
				numSecurityFeatures++;
				if(PreferenceStore.isDeviceAdminEnabled())
					numSecurityFeaturesEnabled++;

				if (PreferenceStore.isRequireEncryption()) {
					if (PreferenceStore.getStorageEncryptionStatus() != 10) {
						numSecurityFeatures++;
						numSecurityFeaturesEnabled++;
					}
				} else if (Build.VERSION.SDK_INT >= 11)
					numSecurityFeatures++;
			}
		}
		
		LinearLayout featuresItem = (LinearLayout) this.findViewById(R.id.antitheft_item);
		if (numSecurityFeatures == 0)
		{
			featuresItem.setVisibility(View.GONE);
		}
		else
		{
			featuresItem.setVisibility(View.VISIBLE);
			
			String featuresText = getString(R.string.anti_theft_label);

			featuresItem.setTag(ACTION_ANTITHEFT);
			featuresItem.setClickable(true);
			featuresItem.setOnClickListener(this);
			
			((TextView)featuresItem.findViewById(R.id.primary_company_text)).setText(featuresText);
			
			TextView featureItemSecondaryCompanyTV = ((TextView)featuresItem.findViewById(R.id.secondary_company_text));			
			
			int featureOnOffImage;
			if (numSecurityFeaturesEnabled == 6)	//all six enabled
			{
				featureOnOffImage = R.drawable.features_on_icon;
			}
			else if (numSecurityFeaturesEnabled > 0) //few features enabled
			{
				featureOnOffImage = R.drawable.features_partial_icon;
			}
			else //all disabled
			{
				featureOnOffImage = R.drawable.features_off_icon;
			}
			
			if(numSecurityFeaturesEnabled > 0) //some features enabled
				featureItemSecondaryCompanyTV.setText(getString(R.string.features_on, numSecurityFeaturesEnabled, numSecurityFeatures));
			else	//all disabled
				featureItemSecondaryCompanyTV.setText(getString(R.string.features_all_off));
			
			ImageView featureImageView = ((ImageView)featuresItem.findViewById(R.id.status_dot));
			featureImageView.setImageResource(featureOnOffImage);
		}		
	}
	
	/**
	 * Same logic as the upsell web block in refreshItems. It depends on upsellUrl having been
	 * loaded in onCreate.
	 */
	private void refreshUpsellWebItem()
	{
		/* Handle upsell web page item. */
		boolean skipUpsellWebPage = true;
		if (PreferenceStore.isUpsellWebPageAvailable() && !TextUtils.isEmpty(upsellUrl)) {
			skipUpsellWebPage = false;
		}
		LinearLayout upsellWebItem = (LinearLayout) this.findViewById(R.id.upsellWebItem);
		
		if (skipUpsellWebPage) {
			upsellWebItem.setVisibility(View.GONE);
		} else {
			upsellWebItem.setVisibility(View.VISIBLE);
			upsellWebItem.setTag(ACTION_VALIDATION);
			
			int upsellWebIcon = 0;
			if (PreferenceStore.isUpsellWebPageEnabled()) {
				upsellWebItem.setClickable(true);
				upsellWebItem.setOnClickListener(this);
				upsellWebIcon = R.drawable.upsell_web_page_icon;
			} else {
				upsellWebItem.setClickable(false);
				upsellWebIcon = R.drawable.upsell_web_page_icon_disabled;
			}
			((TextView)upsellWebItem.findViewById(R.id.primary_company_text)).setText(getString(R.string.upsell_web_page_primary_text));
			((TextView)upsellWebItem.findViewById(R.id.secondary_company_text)).setText(getString(R.string.upsell_web_page_secondary_text));
			((ImageView)upsellWebItem.findViewById(R.id.status_dot)).setImageResource(upsellWebIcon);
		}		
	}
	
	/**
	 * Same logic as the monitor block in refreshItems. It uses the cached registrationState.
	 */
	private void refreshMonitorItem()
	{
		/* Handle Monitor Control */
		LinearLayout monitorControlItem = (LinearLayout) this.findViewById(R.id.monitor_item);
		if ((registrationState != 2 &&
				PreferenceStore.isMonitorVisible())) 
		{
			monitorControlItem.setVisibility(View.VISIBLE);
			
			TextView primaryTextView = (TextView)monitorControlItem.findViewById(R.id.primary_company_text);
			TextView secondaryTextView = (TextView)monitorControlItem.findViewById(R.id.secondary_company_text);
			
			primaryTextView.setText(getString(R.string.security_monitor));
			
			if(PreferenceStore.isMonitorEnabled() )
			{
				String secondaryText = getString(R.string.anti_theft_detail_on,getString(R.string.button_enabled));
				secondaryTextView.setText(secondaryText);
				monitorControlItem.setEnabled(true);
				((ImageView)monitorControlItem.findViewById(R.id.status_dot)).setImageResource(R.drawable.menu_green_dot);
				
			} else {
				String secondaryText = getString(R.string.anti_theft_detail_on,getString(R.string.button_disabled));
				secondaryTextView.setText(secondaryText);
				((ImageView)monitorControlItem.findViewById(R.id.status_dot)).setImageResource(R.drawable.global_disabled_icon);
			}	
			
			monitorControlItem.setTag(ACTION_MONITOR);
			monitorControlItem.setClickable(true);
			monitorControlItem.setOnClickListener(this);

		} 
		else 
		{
			monitorControlItem.setVisibility(View.GONE);
		}	
	}
	
	/**
	 * Writes to updateAppStatusView, which is separate from the details view filled by the refresh
	 * methods, and drives the flipper they share.
	 */
	final void updateAppStatus() {
		TextView appUpdateStatusView = (TextView) this.findViewById(R.id.updateAppStatusView);
		ViewFlipper appUpdateViewFlipper = (ViewFlipper) this.findViewById(R.id.appUpdateStatusIndicatorFlipper);
	
		switch(DeviceReport.getAppUpdateStatus(this)) {
		
		// UP_TO_DATE always stops the flipper. It goes back to child 0 only when virusguard is
		// enabled.
		case UP_TO_DATE:
			appUpdateStatusView.setText(getString(R.string.app_updater_whats_new_up_to_date));
			appUpdateStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_icon, 0, 0, 0);
			appUpdateViewFlipper.stopFlipping();
			if (PreferenceStore.isVirusguardEnabled()) {
				appUpdateViewFlipper.setDisplayedChild(0);
			}
			break;
			
		// OUT_OF_DATE and the default case start cycling the flipper only when virusguard is
		// enabled. Otherwise the flipper's current state is left unchanged.
		case OUT_OF_DATE:
			appUpdateStatusView.setText(getString(R.string.app_updater_out_of_date));
			appUpdateStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warning_icon, 0, 0, 0);
			if (PreferenceStore.isVirusguardEnabled()) {
				appUpdateViewFlipper.startFlipping();
			}
			break;
			
		default:
			appUpdateStatusView.setText(getString(R.string.app_updater_whats_new_not_enough_system_resources));
			appUpdateStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warning_icon, 0, 0, 0);
			if (PreferenceStore.isVirusguardEnabled()) {
				appUpdateViewFlipper.startFlipping();
			}
			break;
		}
	}
		
	/**
	 * Refresh backup and anti-virus item to show which days since last backup/scan.
	 */
	final void refreshTimers() {
		
		/* Handle Antivirus view item. */		
		LinearLayout antiVirusItem = (LinearLayout) this.findViewById(R.id.antivirus_item);
		// Re-tags the antivirus and backup rows even if refreshItems hid them. Text and timers are
		// updated only while virusguard is enabled, and this applies to the backup text too.
		TextView detailsTextView = (TextView) antiVirusItem.findViewById(R.id.secondary_company_text);
		
		Calendar localCalendar = PreferenceStore.getLastScanDate();
		
		antiVirusItem.setTag(ACTION_ANTIVIRUS);
		antiVirusItem.setClickable(true);
		antiVirusItem.setOnClickListener(this);
		
		/* Handle Backup and Restore view item. */		
		LinearLayout backupItem = (LinearLayout) this.findViewById(R.id.backup_item);
		TextView backupDetailsTextView = (TextView) backupItem.findViewById(R.id.secondary_company_text);
		
		Calendar localBackupCalendar = PreferenceStore.getLastBackupDate();
		
		backupItem.setTag(ACTION_BACKUP);
		backupItem.setClickable(true);
		backupItem.setOnClickListener(this);
		
		if (PreferenceStore.isVirusguardEnabled()) 
		{
			// Refresh antivirus item.
			if (DeviceReport.isScanInProgress() == true)
			{
				detailsTextView.setText(getString(R.string.scanner_scan_in_progress));
			}
			else if(localCalendar != null && DeviceReport.toMillis(localCalendar) > 0)
			{
				detailsTextView.setText(getString(R.string.security_antivirus_details, DeviceReport.formatTime(localCalendar, this.getApplicationContext())));
				
				// Whole minutes since the scan, truncated, so 59,999 ms gives 0. Under 60 minutes
				// the refresh runs again in one minute. From 60 to 1440 minutes it runs again in
				// one hour. Beyond 1440 minutes, nothing is scheduled from this item.
				long timeScannedDiffInMin = (System.currentTimeMillis() - localCalendar.getTimeInMillis()) / (1000 * 60);
				if(timeScannedDiffInMin < 60) 
				{
					// Removing callbacks before posting keeps at most one refreshRunnable pending
					// on timerHandler.
					timerHandler.removeCallbacks(refreshRunnable);
					timerHandler.postDelayed(refreshRunnable, 1000 * 60 * 1);
				} 
				else if (timeScannedDiffInMin >= 60 && timeScannedDiffInMin <= 1440)
				{
					timerHandler.removeCallbacks(refreshRunnable);
					timerHandler.postDelayed(refreshRunnable, 1000 * 60 * 60); 
				}
			}
			else
			{
				detailsTextView.setText(getString(R.string.security_antivirus_details_notscan));
			}
			
			// Refresh backup item.
			if(localBackupCalendar != null 	&& DeviceReport.toMillis(localBackupCalendar) > 0)
			{
				backupDetailsTextView.setText(getString(R.string.last_backup_at, DeviceReport.formatTime(localBackupCalendar, this.getApplicationContext())));
				
				// The backup block runs after the scan block and also clears the pending runnable
				// before posting, so whatever it schedules replaces the scan's delay. For example,
				// a scan 30 minutes ago and a backup 3 hours ago end up with a one-hour delay. If
				// the backup is older than 1440 minutes, the scan's post is left in place.
				long timeBackupDiffInMin = (System.currentTimeMillis() - localBackupCalendar.getTimeInMillis()) / (1000 * 60);
				if(timeBackupDiffInMin < 60) 
				{
					timerHandler.removeCallbacks(refreshRunnable);
					timerHandler.postDelayed(refreshRunnable, 1000 * 60 * 1);
				} 
				else if (timeBackupDiffInMin >= 60 && timeBackupDiffInMin <= 1440)
				{
					timerHandler.removeCallbacks(refreshRunnable);
					timerHandler.postDelayed(refreshRunnable, 1000 * 60 * 60); 
				}
			} 
			else 
			{
				backupDetailsTextView.setText(getString(R.string.last_backup_none));
			}
		} 
	}
	
	/**
	 * A Handler built with no arguments uses the looper of the thread that constructs the
	 * activity, so runnables posted here run on that thread. onPause removes refreshRunnable from
	 * this handler.
	 */
	private Handler timerHandler = new Handler();
	private Runnable refreshRunnable = new SecurityRefreshTask(this);

	Handler handler = new SecurityHandler(this);
	
	/**
	 * With no network, only a popup is shown. With an auto-registration URL configured, an empty
	 * web registration URL leads to a toast; otherwise the web registration screen opens. Without
	 * an auto-registration URL, the native registration screen opens.
	 */
	private void handleRegistrationClick() {
		if (DeviceReport.isNetworkAvailable(this)) {
			if (PreferenceStore.hasAutoRegistrationUrl()) {
				String activationMessage = PreferenceStore.getWebRegistrationUrl();
				if (TextUtils.isEmpty(activationMessage)) {
					activationMessage = PreferenceStore.getAutoRegistrationMessage();
					// When the stored message is missing, the text comes from the
					// auto-registration state: 1 shows pending, 3 shows upsell, and any other
					// value shows the error text.
					if (activationMessage == null || activationMessage.length() == 0) {
						switch (PreferenceStore.getAutoRegistrationState()) {
						case 1:
							activationMessage = getString(R.string.activation_dialog_activation_pending);
							break;
						case 3:
							activationMessage = getString(R.string.activation_dialog_activation_upsell);
							break;
						default:
							activationMessage = getString(R.string.activation_dialog_activation_error);
							break;
						}
					}
					Toast.makeText(this, activationMessage, Toast.LENGTH_SHORT).show();
				} else {
					startActivity(new Intent(this, SecurityRegisterWebActivity.class));
				}
			} else {
				startActivity(new Intent(this, SecurityRegisterActivity.class));
			}
		} else {
			showPopup(getString(R.string.product_name), getString(R.string.registration_connection_dialog_title));
		}
	}
	
	// Callback from scanner service
	private ScanCallback serviceCallback = new SecurityUpdateListener(this);
	
	/**
	 * Runs once the base class has bound remoteService. The receiver listens for the
	 * APP_UPDATE_CHECK broadcast action.
	 */
	@Override
	protected final void onServiceConnected() {
		super.onServiceConnected();
		IntentFilter appUpdateFilter = new IntentFilter("net.jalnero.junos.pulse.android.ui.APP_UPDATE_CHECK");
		registerReceiver(appUpdateReceiver, appUpdateFilter);
		receiverRegistered = true;
		
		try {
			if (PreferenceStore.isInAppUpdating()) {
				// If startUpdateCheck throws, registerScanCallback is skipped for this binding and the
				// exception goes to handleRemoteException.
				remoteService.startUpdateCheck();
			}
			// The scan callback is registered here on connection, and onPause unregisters it.
			remoteService.registerScanCallback(serviceCallback);
	    } catch (RemoteException e) {
	    	 handleRemoteException(e, this);
	    }
	      
	}
	
	/**
	 * Only DEVICE_ADMIN_REQUEST is handled. A cancel sets deviceAdminAdded and posts the admin
	 * notification. Any other result leaves the flag false, and onStart's isAdminActive check then
	 * decides whether to prompt again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	    switch (requestCode) {
	       case DEVICE_ADMIN_REQUEST:
	       {
	          if (resultCode == Activity.RESULT_CANCELED) {
	             /*
	              *  User is not registered with device admin.
	              */
	               deviceAdminAdded = true;
	               PulseNotifications.showAdminNotification(this.getApplicationContext());
	          }

	          break;
	          }

	       default:
	       {
	          break;
	          }
	    }

	}
	
	/**
	 * Every view given this listener must carry an Integer tag, because the tag is cast and
	 * unboxed for the switch.
	 */
	@Override
	public void onClick(View v) {
		
		// While the application is not enabled, every tapped row leads into registration or
		// validation status, whatever its tag.
		if (PreferenceStore.isApplicationEnabled()) 
		{
			switch ((Integer)v.getTag()) {
			
			case ACTION_ANTIVIRUS:
				// Disabled features open FeatureUpsellActivity with a feature number in
				// "securityFeatureName": 0 for antivirus, 2 for backup, 1 for monitor, and 3 for
				// the generic upsell row.
				if (PreferenceStore.isVirusguardEnabled()) {
					Intent intent = new Intent(this, AntiVirusActivity.class);
					this.startActivity(intent);
				} else {
					Intent intent = new Intent(this, FeatureUpsellActivity.class);
					intent.putExtra("securityFeatureName", 0);
					this.startActivity(intent);
				}
				break;
			
			case ACTION_BACKUP:
				if(PreferenceStore.isBackupActive())
				{
					Intent intent = new Intent(this, BackupAndRestoreActivity.class);
					this.startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(this, FeatureUpsellActivity.class);
					intent.putExtra("securityFeatureName", 2);
					this.startActivity(intent);
				}			
				break;
	
			case ACTION_MONITOR:
				if(PreferenceStore.isMonitorEnabled())
				{
					Intent intent = new Intent(this, MonitorAndControlActivity.class);
					this.startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(this, FeatureUpsellActivity.class);
					intent.putExtra("securityFeatureName", 1);
					this.startActivity(intent);
				}
				break;
				
			case ACTION_UPDATE:
				Intent appUpdateIntent = new Intent(this, UpdateActivity.class);
				this.startActivity(appUpdateIntent);
				
				break;
				
			case ACTION_UPSELL:
				Intent upsellIntent = new Intent(this, FeatureUpsellActivity.class);
				upsellIntent.putExtra("securityFeatureName", 3);
				this.startActivity(upsellIntent);
				break;
				
			case ACTION_ANTITHEFT:
				Intent intent = new Intent(this, AntiTheftActivity.class);
				this.startActivity(intent);				
				break;
				
			case ACTION_VALIDATION:
				// An empty URL makes the tap do nothing. The openUpsellUrlInWebviewNotBrowser
				// resource flag chooses between the in-app web screen, which receives the URL and
				// header text, and an ACTION_VIEW intent for the parsed URI.
				if (!TextUtils.isEmpty(upsellUrl)) {
					if (DeviceReport.isNetworkAvailable(this)) {
						Intent upsellWebIntent = null;
						if (getResources().getBoolean(R.bool.openUpsellUrlInWebviewNotBrowser) == true) {
							upsellWebIntent = new Intent(this, UpsellWebActivity.class);
							upsellWebIntent.putExtra("upsellUrl", upsellUrl);
							upsellWebIntent.putExtra("headerText", getString(R.string.upsell_web_page_header));
						} else {
							upsellWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(upsellUrl));
						}
						this.startActivity(upsellWebIntent);
					} else {
						showPopup(getString(R.string.gateway_unreachable_title),
								  getString(R.string.launch_url_connection_dialog_title));
					}
				}	
				break;
			default:
				break;
			}
		}
		else
		{
			// A local variable that shadows the field, so the cached registrationState is not
			// changed. Validation modes 4 and 5 go through handleRegistrationClick, and any other
			// mode opens ValidationStatusActivity.
			int registrationState = PreferenceStore.getPhoneValidationMode();
			if(registrationState == 4 || registrationState == 5){
				handleRegistrationClick();
			}
			else{
				Intent intent = new Intent(this, ValidationStatusActivity.class);
				this.startActivity(intent);
			}		
		}
	}
				
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_menu);
		// upsellUrl is loaded here, before onResume's refreshItems reads it for the web row.
		loadUpsellUrl();
		
    // Show registration, if required.
		if(DeviceReport.isRegistrationRequired(this.getApplicationContext())
			&& getIntent().getBooleanExtra("showRegistration", true)){
			int registrationState = PreferenceStore.getPhoneValidationMode();
			if(registrationState == 4 || registrationState == 5){
				handleRegistrationClick();
			}
			else{
				Intent intent = new Intent(this, ValidationStatusActivity.class);
				this.startActivity(intent);
			}
		}
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded by receiverRegistered, so an activity whose service never connected does not try
		// to unregister a receiver it never registered.
		if (receiverRegistered) {
			unregisterReceiver(appUpdateReceiver);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Cancelling the pending refresh stops the timer chain started by refreshTimers until the
		// next onResume reschedules it.
		timerHandler.removeCallbacks(refreshRunnable);	

		// remoteService is still null if the service never connected. A RemoteException while
		// unregistering is swallowed, and the pause goes on.
		if (remoteService != null){
			    try {
					remoteService.unregisterScanCallback(serviceCallback);
				} catch (RemoteException e) {
					
				}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// refreshItems must run first because it caches registrationState and sets each row's
		// visibility and default texts. refreshTimers then overwrites the antivirus and backup
		// detail texts and schedules the next refresh.
		refreshItems();
		refreshTimers();
		
	}
	
	/**
	 * Prompts on every start until the admin component is active or the user cancels. Like
	 * checkDeviceAdmin, it does nothing while registration is required or the platform lacks
	 * device admin support.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		// Display device admin intent, if required.
	    if (deviceAdminAdded == true || DeviceReport.isRegistrationRequired(this.getApplicationContext()) == true)
	    {
	       return;
	    }
	    
	    // If device admin is not supported on this platform, we exit as well.
	    if (DeviceReport.isDeviceAdminSupported() == false)
	    {
	       return;
	    }
	    
	    // Put up the device admin prompt.
	    ComponentName deviceAdmin = PreferenceStore.getAdminComponent();
	    DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
	    if (!dpm.isAdminActive(deviceAdmin)) {
	    	Intent deviceAdminIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
	    	deviceAdminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
	    	deviceAdminIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, 
	    		                      getString(R.string.device_admin_required_explanation, getString(R.string.product_name)) );
	    	startActivityForResult(deviceAdminIntent, DEVICE_ADMIN_REQUEST);
	    }
	}
}
