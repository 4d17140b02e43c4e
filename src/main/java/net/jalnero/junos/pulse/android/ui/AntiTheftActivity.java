/*
 * Builds an anti-theft screen that sorts six items (lock, wipe, scream, locate, passcode and
 * encryption) into an active group and an inactive group, using visible and active flags read from
 * PreferenceStore. onCreate either runs a storage-encryption enforcement pass and finishes, or
 * inflates the layout and loads the parallel title and description arrays. onResume then
 * recomputes the flags, clears both groups and re-adds rows, so those arrays must be loaded before
 * any rebuild. Rows for passcode and encryption run policy checks and may get a tap action. The
 * button leads, through an optional confirmation dialog, to a background SOAP request.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.LockManager;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.http.SoapClient;

public class AntiTheftActivity extends Activity implements View.OnClickListener
{
	/**
	 * Number of rows handled: it sizes every per-item array and bounds each loop. Index order is
	 * fixed across the class (0 lock, 1 wipe, 2 scream, 3 locate, 4 passcode, 5 encryption), and
	 * getActiveExtra and getActiveOption depend on indices 4 and 5.
	 */
	private static int itemCount = 6;

	private String[] mTitles;
	private String[] mDescriptions;
	/**
	 * Stays null when no device UUID is stored; onClick checks it to decide whether enrolment can
	 * go ahead, and it fills the confirmation message.
	 */
	private String mStatusText = null;

	private static final int STATE_ON = 1;
	private static final int STATE_OFF = 2;
	
	/**
	 * Must run after setContentView, since it looks up views in the inflated layout. Titles and
	 * descriptions are filled in the same index order as the flag arrays built in onResume, so
	 * both must keep that order.
	 */
	private void loadLabels() {
		String deviceUuid = PreferenceStore.getDeviceUuid();
		if(!TextUtils.isEmpty(deviceUuid))
		{
			mStatusText = getString(R.string.at_status_text, deviceUuid);
		}

		// Set up the titles
		mTitles = new String[itemCount];
		int itemid = 0;
		mTitles[itemid++] = getString(R.string.remotelock);
		mTitles[itemid++] = getString(R.string.remotewipe);
		mTitles[itemid++] = getString(R.string.loudscream);
		mTitles[itemid++] = getString(R.string.remotelocate);
		mTitles[itemid++] = getString(R.string.requirepasscode);
		mTitles[itemid++] = getString(R.string.requiredevenc);

		// Set up the descriptions		
		mDescriptions = new String[itemCount];
		itemid = 0;
		mDescriptions[itemid++] = getString(R.string.remotelock_desc);
		mDescriptions[itemid++] = getString(R.string.remotewipe_desc);
		mDescriptions[itemid++] = getString(R.string.loudscream_desc);
		mDescriptions[itemid++] = getString(R.string.remotelocate_desc);
		mDescriptions[itemid++] = getString(R.string.requirepasscode_desc);
		mDescriptions[itemid++] = getString(R.string.requiredevenc_desc);
		
		// Title setup
	    TextView title = (TextView) findViewById(R.id.label);
	    title.setText(R.string.mn_antitheft);
	    boolean isClientRebranding = PreferenceStore.getDefaultFlagC();
	    if(!isClientRebranding) {
	        title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_antitheft, 0, 0, 0);
	    }

	    // Text for div2
	    TextView header = (TextView) findViewById(R.id.items_header);
	    header.setText(getString(R.string.pleasechoose));
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String action = intent.getAction();
		// A launch with this action does the encryption work without showing any UI. Calling
		// finish() inside onCreate makes Android skip onStart and onResume, so the row-building
		// code, which needs mTitles, does not run for this launch.
		if(!TextUtils.isEmpty(action) && action.equals("start_storage_encryption"))
		{
			LockManager.enforceStorageEncryptionPolicy(getApplicationContext(), true);
			LockManager.postPolicyComplianceStatus(getApplicationContext());
			
			finish();
		}
		else
		{
			setContentView(R.layout.antitheft);
			loadLabels();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Each item has a visible flag and an active flag: a row goes to the active group when
		// both hold, and to the inactive group when it is visible but not active.
		boolean isLockVisible = PreferenceStore.isAtLockVisible();
		boolean isLockActive = PreferenceStore.isAtLockActive();
		
		boolean isWipeVisible = PreferenceStore.isAtWipeVisible();
		boolean isWipeActive = PreferenceStore.isAtWipeActive();

		boolean isScreamVisible = PreferenceStore.isAtScreamVisible();;
		boolean isScreamActive = PreferenceStore.isAtScreamActive();
		
		boolean isLocateVisible = PreferenceStore.isAtLocateVisible();
		boolean isLocateActive = PreferenceStore.isAtLocateActive();


		boolean isRequirePasscode = PreferenceStore.isRequirePasscode();
		// The passcode and encryption rows are offered only when at least one of the four remote
		// items is visible.
		boolean isRequirePasscodeVisible = isLockVisible || isWipeVisible || isScreamVisible || isLocateVisible;
		
		boolean isRequireEncryption = PreferenceStore.isRequireEncryption();
		boolean isRequireEncryptionVisible = isLockVisible || isWipeVisible || isScreamVisible || isLocateVisible;
		
		// The encryption row is hidden further when encryption is required and the stored status
		// is 10, or when it is not required and the SDK level is below 11.
		if(isRequireEncryption)
		{
			int encryptionStatus = PreferenceStore.getStorageEncryptionStatus();
			if(encryptionStatus == 10){
				isRequireEncryptionVisible = false;
			}
		}
		else
		{
			int sdkVersion = Build.VERSION.SDK_INT;
			if(sdkVersion < 11)
			{
				isRequireEncryptionVisible = false;
			}
		}

		// Worked example: lock is visible and active, wipe is visible but inactive, scream and
		// locate are hidden, passcode is required, and encryption is not required on SDK 15. This
		// gives isActive [T,F,F,F,T,F] and isInactive [F,T,F,F,F,T].
		boolean[] isActive = { (isLockVisible && isLockActive),
				(isWipeVisible && isWipeActive),
				(isScreamVisible && isScreamActive),
				(isLocateVisible && isLocateActive),
				(isRequirePasscodeVisible && isRequirePasscode),
				(isRequireEncryptionVisible && isRequireEncryption) };
		boolean[] isInactive = { (isLockVisible && !isLockActive),
				(isWipeVisible && !isWipeActive),
				(isScreamVisible && !isScreamActive),
				(isLocateVisible && !isLocateActive),
				(isRequirePasscodeVisible && !isRequirePasscode),
				(isRequireEncryptionVisible && !isRequireEncryption) };
		
		// In the example above activeCount becomes 2.
		int activeCount = 0;
		for (int i = 0; i < itemCount; i++)
		{
			if (isActive[i])
			{
				++activeCount;
			}
		}

		// In the example noInactive ends false, because wipe and encryption are inactive.
		boolean noInactive = true;
		for(int i=0; i<itemCount; ++i) {
			if(isInactive[i]) {
				noInactive = false;
				break;
			}
		}

		// Active
		LinearLayout active = (LinearLayout) findViewById(R.id.item_group1b);
		// onResume runs every time the screen comes back to the front, so old rows are removed
		// first and the group is made visible again in case an earlier pass hid it.
		clearItems(active);
		active.setVisibility(View.VISIBLE);
		if (activeCount == 0)
		{
			active.setVisibility(View.GONE);
		}
		else
		{
		    TextView header = (TextView) findViewById(R.id.item_group1_text);
		    header.setText(getString(R.string.activemaching));
		    int index = 0;
			for (int i = 0; i < itemCount; ++i)
			{
				if (isActive[i])
				{
					index++;
					// The last active row uses line_itema only when an inactive group follows it.
					// In the example, the first active row (index 1) gets line_item and the second
					// (index 2, equal to activeCount) gets line_itema. Java evaluates arguments
					// left to right, so getActiveExtra runs before getActiveOption, and the option
					// reads the status the extra has just refreshed.
					addItem(active, index >= activeCount && !noInactive ?
							R.layout.line_itema : R.layout.line_item, mTitles[i],
							mDescriptions[i], getActiveExtra(i), getActiveOption(i));
				}
			}
		}

		// Inactive
		LinearLayout inactive = (LinearLayout) findViewById(R.id.item_group2b);
		clearItems(inactive);
		// Reset to visible for the same reason as the active group above.
		inactive.setVisibility(View.VISIBLE);
		if (noInactive)
		{
			inactive.setVisibility(View.GONE);
		}
		else
		{
		    TextView header = (TextView) findViewById(R.id.item_group2_text);
		    header.setText(getString(R.string.nonactivemaching));
			for (int i = 0; i < itemCount; ++i)
			{
				if (isInactive[i])
				{
					// Inactive rows carry no extra text and option 0, so they never become
					// clickable.
					addItem(inactive, R.layout.line_item, mTitles[i],
							mDescriptions[i], "", 0);
				}
			}
		}
		
		Button genKeys = (Button) findViewById(R.id.gen_keys);
		genKeys.setVisibility(View.VISIBLE);
		// The button is hidden when nothing visible is inactive or when flag G is set; it is made
		// visible above first so that a repeated onResume can bring it back.
		if(noInactive || PreferenceStore.getDefaultFlagG())
		{
		    genKeys.setVisibility(View.GONE);			
		}
		else
		{
			// Chooses between the genkeys and activate labels using the raw active flags, not the
			// visible-and-active values.
			if(isLockActive || isWipeActive || isScreamActive || isLocateActive)
			{
				genKeys.setText(getString(R.string.genkeys));
			}
			else
			{
				genKeys.setText(getString(R.string.activate));
			}
			
			genKeys.setClickable(true);						
			genKeys.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Without a device UUID there is nothing to put in the message, so a popup reports the
		// failure instead.
		if (TextUtils.isEmpty(mStatusText))
		{
			showPopup(getString(R.string.unableenroll), getString(R.string.unabletogetid));
		}
		else
		{
			boolean isEnrollEnabled = getApplicationContext().getResources()
					.getBoolean(R.bool.is_remotelock_enroll_enabled);
			// A boolean resource decides whether the user first confirms in a dialog, whose
			// positive button goes to AntiTheftDialogClickListener and negative button to
			// AntiTheftDialogListener. Otherwise the scan starts at once.
			if (isEnrollEnabled)
			{
				// Show confirmation dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				AlertDialog alertDialog = builder.create();
				alertDialog.setMessage(getString(R.string.carefully_read_email, mStatusText));
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
						getString(R.string.email),
						new AntiTheftDialogClickListener(this));
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
						getString(R.string.cancel),
						new AntiTheftDialogListener(this));
				alertDialog.show();
			}
			else
			{
				startScan();
			}
		}
	}

	/**
	 * Returns the suffix added to an active row; only items 4 and 5 get one. Building it has side
	 * effects: it reruns the matching LockManager enforcement check (with false as the second
	 * argument) and posts the compliance status, so each rebuild of the list posts the status
	 * again.
	 */
	private String getActiveExtra(int item)
	{
		String extra = ""; // No need extra
		if (item == 4)
		{
			LockManager.checkPasswordPolicyEnforcement(getApplicationContext() , false);
			LockManager.postPolicyComplianceStatus(getApplicationContext());
			int coercionStatus = PreferenceStore.getPpEnforcementStatus();
			// Status 14 selects passwordcomply, 6 or 7 selects passwordnotcomply, and any other
			// value selects activeonly.
			if(coercionStatus == 14)
			{
				extra = getString(R.string.passwordcomply);
			}
			else if(coercionStatus == 6 ||
					coercionStatus == 7)
			{
				extra = getString(R.string.passwordnotcomply);
			}
			else
			{
				extra = getString(R.string.activeonly);
			}
		}
		else if (item == 5)
		{
			LockManager.enforceStorageEncryptionPolicy(getApplicationContext() , false);
			LockManager.postPolicyComplianceStatus(getApplicationContext());
			int encryptionStatus = PreferenceStore.getStorageEncryptionStatus();			
			// Status 4 or 2 maps to encryptionup, 6 or 7 to encryptionnotsupported, and any other
			// value to encryptionpending.
			if(encryptionStatus == 4
					|| encryptionStatus == 2)
			{
				extra = getString(R.string.encryptionup);
			}
			else if(encryptionStatus == 6
					|| encryptionStatus == 7)
			{
				extra = getString(R.string.encryptionnotsupported);
			}
			else
			{
				extra = getString(R.string.encryptionpending);
			}

		}

		return extra;
	}

	/**
	 * Picks the tap action for an active row with the same status tests as getActiveExtra, but
	 * without rerunning enforcement, so it relies on the status getActiveExtra has just stored. It
	 * returns 1 for passcode status 6 or 7, 2 for encryption status 6 or 7, and otherwise 0, which
	 * means no action.
	 */
	private int getActiveOption(int item)
	{
		int option = 0; // No action provided
		if (item == 4)
		{
			int coercionStatus = PreferenceStore.getPpEnforcementStatus();
			if(coercionStatus == 14)
			{
				// no need
			}
			else if(coercionStatus == 6 ||
					coercionStatus == 7)
			{
				option = 1;
			}
			else
			{
				// no need
			}
		}
		else if (item == 5)
		{
			int encryptionStatus = PreferenceStore.getStorageEncryptionStatus();
			if(encryptionStatus == 4
					|| encryptionStatus == 2)
			{
				// no need
			}
			else if(encryptionStatus == 6
					|| encryptionStatus == 7)
			{
				option = 2;
			}
			else
			{
				// no need
			}
		}

		return option;
	}

	/**
	 * Inflates one row and sets its text to the title, a space, the description and the extra,
	 * styled through spans on the SPANNABLE buffer. A row with a positive option becomes clickable
	 * and passes that option to AntiTheftToggleListener.
	 */
	private void addItem(LinearLayout container, int layout, String title, String description, String extra, int option)
	{
		LinearLayout item = (LinearLayout) getLayoutInflater().inflate(layout, null);

		TextView line_item = (TextView) item.findViewById(R.id.line_item_text);

		String itemString = title + " " + description + extra;
		line_item.setText(itemString, TextView.BufferType.SPANNABLE);
		Spannable word = (Spannable) line_item.getText();
		word.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, title.length() - 1,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		
		if (option > 0)
		{
			item.setClickable(true);
			item.setOnClickListener(new AntiTheftToggleListener(this, option));
			
			// The italic and orange spans start two characters past the start of extra and end one
			// character before the end of the text. For example, title "Lock" and description
			// "Desc" put extra at index 9, so the spans start at 11.
			word.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), title.length() + 1 + description.length() + 2,
					itemString.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			
			word.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), title.length() + 1 + description.length() + 2,
					itemString.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		container.addView(item);
	}

	/**
	 * Removes earlier rows: each pass finds the first descendant with id line_item and removes it,
	 * up to itemCount times, stopping early once none is found. Then one slim_line view, if
	 * present, is removed.
	 */
	private static void clearItems(LinearLayout container)
	{
		for (int i = 0; i < itemCount; ++i)
		{
			LinearLayout item = (LinearLayout) container.findViewById(R.id.line_item);
			if (item == null)
			{
				break;
			}
			container.removeView(item);
		}

		LinearLayout item = (LinearLayout) container.findViewById(R.id.slim_line);
		if (item != null)
		{
			container.removeView(item);
		}
	}

	/**
	 * Shows a message by launching GenericPopupActivity with title and message extras.
	 */
	private void showPopup(String title, String message) {
		Intent popupIntent = new Intent(this, GenericPopupActivity.class);
		popupIntent.putExtra("title", title);
		popupIntent.putExtra("message", message);
		startActivity(popupIntent);
	}

	/**
	 * Sends the SOAP request on a new minimum-priority thread so the network call stays off the UI
	 * thread. Without a connection it shows a popup instead and sends nothing.
	 */
	final void startScan()
	{
		if (DeviceReport.isNetworkConnected(this))
		{
			SoapClient soapClient = new SoapClient(this, 54);
			Thread thread = new Thread(soapClient);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
		else
		{
			showPopup(getString(R.string.unabletoenroll), getString(R.string.connecttocarrier));
		}
	}

	/**
	 * Makes the same confirm-or-scan choice as the else branch of onClick.
	 */
	private void showConfirm()
	{
		// Show confirmation dialog
		boolean isEnrollEnabled = getApplicationContext().getResources()
				.getBoolean(R.bool.is_remotelock_enroll_enabled);
		if (isEnrollEnabled)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			AlertDialog alertDialog = builder.create();
			alertDialog.setMessage(getString(R.string.carefully_read_email, mStatusText));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
					getString(R.string.email),
					new AntiTheftDialogClickListener(this));
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
					getString(R.string.cancel),
					new AntiTheftDialogListener(this));
			alertDialog.show();
		}
		else
		{
			startScan();
		}
	}

	/**
	 * Recomputes the same flags and rebuilds both groups and the button the way onResume does.
	 */
	private void refreshItems ()
	{
		boolean isLockVisible = PreferenceStore.isAtLockVisible();
		boolean isLockActive = PreferenceStore.isAtLockActive();
		
		boolean isWipeVisible = PreferenceStore.isAtWipeVisible();
		boolean isWipeActive = PreferenceStore.isAtWipeActive();

		boolean isScreamVisible = PreferenceStore.isAtScreamVisible();;
		boolean isScreamActive = PreferenceStore.isAtScreamActive();
		
		boolean isLocateVisible = PreferenceStore.isAtLocateVisible();
		boolean isLocateActive = PreferenceStore.isAtLocateActive();


		boolean isRequirePasscode = PreferenceStore.isRequirePasscode();
		boolean isRequirePasscodeVisible = isLockVisible || isWipeVisible || isScreamVisible || isLocateVisible;
		
		boolean isRequireEncryption = PreferenceStore.isRequireEncryption();
		boolean isRequireEncryptionVisible = isLockVisible || isWipeVisible || isScreamVisible || isLocateVisible;
		
		if(isRequireEncryption)
		{
			int encryptionStatus = PreferenceStore.getStorageEncryptionStatus();
			if(encryptionStatus == 10){
				isRequireEncryptionVisible = false;
			}
		}
		else
		{
			int sdkVersion = Build.VERSION.SDK_INT;
			if(sdkVersion < 11)
			{
				isRequireEncryptionVisible = false;
			}
		}
		
		boolean[] isActive = { (isLockVisible && isLockActive),
				(isWipeVisible && isWipeActive),
				(isScreamVisible && isScreamActive),
				(isLocateVisible && isLocateActive),
				(isRequirePasscodeVisible && isRequirePasscode),
				(isRequireEncryptionVisible && isRequireEncryption) };
		boolean[] isInactive = { (isLockVisible && !isLockActive),
				(isWipeVisible && !isWipeActive),
				(isScreamVisible && !isScreamActive),
				(isLocateVisible && !isLocateActive),
				(isRequirePasscodeVisible && !isRequirePasscode),
				(isRequireEncryptionVisible && !isRequireEncryption) };
		
		int activeCount = 0;
		for (int i = 0; i < itemCount; ++i)
		{
			if (isActive[i])
			{
				++activeCount;
			}
		}

		boolean noInactive = true;
		for(int i=0; i<itemCount; ++i) {
			if(isInactive[i]) {
				noInactive = false;
				break;
			}
		}

		// Active
		LinearLayout active = (LinearLayout) findViewById(R.id.item_group1b);
		clearItems(active);
		if (activeCount == 0)
		{
			active.setVisibility(View.GONE);
		}
		else
		{
		    TextView header = (TextView) findViewById(R.id.item_group1_text);
		    header.setText(getString(R.string.activemaching));
		    int index = 0;
			for (int i = 0; i < itemCount; ++i)
			{
				if (isActive[i])
				{
					index++;
					addItem(active, index >= activeCount && !noInactive ?
							R.layout.line_itema : R.layout.line_item, mTitles[i],
							mDescriptions[i], getActiveExtra(i), getActiveOption(i));
				}
			}
		}

		// Inactive
		LinearLayout inactive = (LinearLayout) findViewById(R.id.item_group2b);
		clearItems(inactive);
		if (noInactive)
		{
			inactive.setVisibility(View.GONE);
		}
		else
		{
		    TextView header = (TextView) findViewById(R.id.item_group2_text);
		    header.setText(getString(R.string.nonactivemaching));
			for (int i = 0; i < itemCount; ++i)
			{
				if (isInactive[i])
				{
					addItem(inactive, R.layout.line_item, mTitles[i],
							mDescriptions[i], "", 0);
				}
			}
		}
		
		Button genKeys = (Button) findViewById(R.id.gen_keys);
		if(noInactive || PreferenceStore.getDefaultFlagG())
		{
		    genKeys.setVisibility(View.GONE);			
		}
		else
		{
			if(isLockActive || isWipeActive || isScreamActive || isLocateActive)
			{
				genKeys.setText(getString(R.string.genkeys));
			}
			else
			{
				genKeys.setText(getString(R.string.activate));
			}
			
			genKeys.setClickable(true);						
			genKeys.setOnClickListener(this);
		}
	}
}
