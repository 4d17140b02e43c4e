/*
 * Shows a promotion screen for one of four features, chosen by an integer intent extra that
 * indexes parallel arrays of title, description, button text and bullet resources. onCreate fills
 * in the title, adding an icon when the feature is off, then the description, one row per label
 * and value bullet pair, and an action button that is hidden for subscribed users. upsellText is
 * built from the stored registration id during creation, and the click path reads it. Without it,
 * a click shows a popup. With it, a click leads either to a confirmation dialog or straight to a
 * background SoapClient request, depending on a resource flag.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.http.SoapClient;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

public class FeatureUpsellActivity extends Activity implements
		android.view.View.OnClickListener {

	/**
	 * Intent extra key that holds the feature index; onCreate falls back to 0 when it is absent.
	 */
	private static String featureNameKey = "securityFeatureName";
	private static int featureTypeZero;
	private static int featureTypeOne = 1;
	private static int featureTypeTwo = 2;
	private static int featureTypeThree = 3;
	/**
	 * Position into every per-feature array below; the four-entry arrays accept 0 to 3.
	 */
	private int featureIndex;
	/**
	 * Stays null until a registration id is stored; onClick treats null or empty as not registered
	 * and shows a popup instead of the upsell flow.
	 */
	private String upsellText = null;

	/**
	 * The per-feature arrays are parallel: entry n of each one belongs to the feature with index
	 * n.
	 */
	private final int[] titleResIds = { 2131427500, 2131427545, 2131427572,
			2131427330 };

	/**
	 * Has three entries, but it is read only when isFeatureEnabled returns false, which happens
	 * only for indices 0 to 2, so index 3 never reaches it.
	 */
	private final int[] iconResIds = { 2130837530, 2130837588, 2130837539 };
	
	private final int[] buttonTextResIds = { 2131427499, 2131427567,
			2131427597, 2131427337 };
	private final int[] descriptionResIds = { 2131427501, 2131427566,
			2131427598, 2131427336 };

	/**
	 * Each feature has a label array and a value array, and the bullet loop pairs them by
	 * position.
	 */
	private final int[] bulletLabelArrayIds = { 2131099650, 2131099652,
			2131099654, 2131099656 };
	private final int[] bulletValueArrayIds = { 2131099651, 2131099653,
			2131099655, 2131099657 };

	/**
	 * Builds the same views as onCreate from featureIndex and upsellText; it needs the content
	 * view already set, and each call appends new bullet rows to bullets_layout rather than
	 * replacing the existing ones.
	 */
	private void setupViews() {

		String nodeId = PreferenceStore.getStoredRegistrationId();
		if (!TextUtils.isEmpty(nodeId)) {
			// Formats the string resource with the registration id as its argument.
			upsellText = getString(2131427633, nodeId);
		}

		String[] bullets;
		String[] bulletValues;
		LinearLayout bulletsLayout;
		Button button;
		TextView view;
		TextView bulletText;
		LinearLayout bulletLayout;

		// title
		view = (TextView) findViewById(R.id.sb_feature_name);
		view.setText(getString(titleResIds[featureIndex]));

		// If feature is not enabled - add icon
		boolean isFeatureEnabled = isFeatureEnabled(featureIndex);
		if (!isFeatureEnabled) {
			// Puts the icon on the left of the title at its own intrinsic size; enabled features
			// get no icon.
			view.setCompoundDrawablesWithIntrinsicBounds(
					iconResIds[featureIndex], 0, 0, 0);
		}

		// Description
		view = (TextView) findViewById(R.id.sb_description);
		view.setText(getString(descriptionResIds[featureIndex]));

		// Bullets
		bullets = getResources().getStringArray(
				bulletLabelArrayIds[featureIndex]);
		bulletValues = getResources()
				.getStringArray(bulletValueArrayIds[featureIndex]);
		bulletsLayout = (LinearLayout) findViewById(R.id.bullets_layout);

		view = (TextView) bulletsLayout.findViewById(R.id.sb_upsell_bullets);
		view.setText(getString(2131427610));

		// Stops at the shorter array, so 3 labels with 2 values give 2 rows.
		for (int bulletIndex = 0; bulletIndex < bullets.length
				&& bulletIndex < bulletValues.length; bulletIndex++) {
			// Inflated without a parent, so the row joins the screen only through the addView
			// below.
			bulletLayout = (LinearLayout) getLayoutInflater().inflate(
					2130903065, null);
			bulletText = (TextView) bulletLayout
					.findViewById(R.id.sb_bullet_item);
			// The SPANNABLE buffer type makes getText return a Spannable, which the cast below
			// relies on.
			bulletText.setText(bullets[bulletIndex] + " "
					+ bulletValues[bulletIndex], TextView.BufferType.SPANNABLE);
			Spannable boldSpannable = (Spannable) bulletText.getText();

			// the label part of each bullet is shown in bold
			boldSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0,
					bullets[bulletIndex].length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			bulletsLayout.addView(bulletLayout);
		}

		// Button
		button = (Button) findViewById(R.id.action_button);
		// if securityUserRegistered, hide button
		boolean securityUserRegistered = PreferenceStore.isSubscribed();
		// Subscribed users get no button and no listener, so onClick cannot be reached from this
		// screen.
		if (securityUserRegistered) {
			button.setVisibility(View.GONE);
		} else {
			button.setText(getString(buttonTextResIds[featureIndex]));
			button.setClickable(true);
			button.setOnClickListener(this);
		}

	}

	/**
	 * Opens GenericPopupActivity; the "title" and "message" keys match the extras that class
	 * reads.
	 */
	private void showPopup(String title, String message) {

		Intent intent = new Intent(FeatureUpsellActivity.this,
				GenericPopupActivity.class);


		intent.putExtra("title", title);

		intent.putExtra("message", message);


		startActivity(intent);
	}

	/**
	 * Maps the feature index to its stored on/off flag; index 3 and any other value count as
	 * enabled, so they never get the icon.
	 */
	private static boolean isFeatureEnabled(int featureIndex) {

		boolean isEnabled = false;

		switch (featureIndex) {
		case 0:
			isEnabled = PreferenceStore.isVirusguardEnabled();
			break;
		case 1:
			isEnabled = PreferenceStore.isMonitorEnabled();
			break;
		case 2:
			isEnabled = PreferenceStore.isBackupActive();
			break;
        default:
            // other features are enabled by default
            isEnabled = true;
            break;
		}
		return isEnabled;
	}

	/**
	 * A resource boolean decides whether the user first confirms in a dialog whose message
	 * includes upsellText, or whether the request starts at once.
	 */
	private void showUpsellDialog() {

		if (getApplicationContext().getResources().getBoolean(2131165219)) {
			AlertDialog alertDialog = new AlertDialog.Builder(
					FeatureUpsellActivity.this).create();
			alertDialog.setMessage(getString(2131427416, upsellText));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(2131427408),
					new FeatureUpsellOkListener(FeatureUpsellActivity.this));
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(2131427409),
					new FeatureUpsellNoOpListener(FeatureUpsellActivity.this));

			alertDialog.show();
		} else {
			startBackgroundTask();
		}

	}

	/**
	 * Runs the SoapClient on a new minimum-priority thread so the request does not block the UI
	 * thread; devices that DeviceReport does not support get an explanatory popup instead.
	 */
	final void startBackgroundTask() {
		
		if (DeviceReport.isSupported(this)) {
			SoapClient soap = new SoapClient(this, 54);

			Thread bgTask;
			bgTask = new Thread(soap);
			bgTask.setPriority(Thread.MIN_PRIORITY);
			bgTask.start();
		} else {
			showPopup(getString(2131427417), getString(2131427418));
		}

	}

	@Override
	public void onClick(View arg0) {

		// upsellText is empty when no registration id was stored at creation, so the user sees a
		// popup rather than the upsell dialog.
		if (TextUtils.isEmpty(upsellText)) {
			showPopup(getString(2131427415), getString(2131427606));
		} else {
			this.showUpsellDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The content view must be set before any of the findViewById calls below.
		setContentView(2130903064);

		// A missing extra yields 0, the first feature.
		featureIndex = getIntent().getIntExtra(featureNameKey, 0);

		String nodeId = PreferenceStore.getStoredRegistrationId();
		if (!TextUtils.isEmpty(nodeId)) {
			upsellText = getString(2131427633, nodeId);
		}

		TextView view;

		// title
		view = (TextView) findViewById(R.id.sb_feature_name);
		view.setText(getString(titleResIds[featureIndex]));

		// If feature is not enabled - add icon
		boolean isFeatureEnabled = isFeatureEnabled(featureIndex);
		if (!isFeatureEnabled) {
			view.setCompoundDrawablesWithIntrinsicBounds(
					iconResIds[featureIndex], 0, 0, 0);
		}

		// Description
		view = (TextView) findViewById(R.id.sb_description);
		view.setText(getString(descriptionResIds[featureIndex]));

		// Bullets
		String[] bullets = getResources().getStringArray(
				bulletLabelArrayIds[featureIndex]);
		String[] bulletsValue = getResources()
				.getStringArray(bulletValueArrayIds[featureIndex]);
		LinearLayout bulletsLayout = (LinearLayout) findViewById(R.id.bullets_layout);

		view = (TextView) bulletsLayout.findViewById(R.id.sb_upsell_bullets);
		view.setText(getString(2131427610));

		for (int bulletIndex = 0; bulletIndex < bullets.length
				&& bulletIndex < bulletsValue.length; bulletIndex++) {
			LinearLayout bulletLayout = (LinearLayout) getLayoutInflater()
					.inflate(2130903065, null);
			TextView bulletText = (TextView) bulletLayout
					.findViewById(R.id.sb_bullet_item);
			bulletText.setText(bullets[bulletIndex] + " "
					+ bulletsValue[bulletIndex], TextView.BufferType.SPANNABLE);
			Spannable boldSpannable = (Spannable) bulletText.getText();

			boldSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0,
					bullets[bulletIndex].length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			bulletsLayout.addView(bulletLayout);
		}

		// Button
		Button button = (Button) findViewById(R.id.action_button);
		// if securityUserRegistered, hide button
		boolean securityUserRegistered = PreferenceStore.isSubscribed();
		if (securityUserRegistered) {
			button.setVisibility(View.GONE);
		} else {
			button.setText(getString(buttonTextResIds[featureIndex]));
			button.setClickable(true);
			button.setOnClickListener(this);
		}

	}
}
