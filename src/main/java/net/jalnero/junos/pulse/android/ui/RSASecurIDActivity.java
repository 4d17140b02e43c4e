package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import com.token.core.TokenCodeInfo;
import com.token.core.exception.TokenException;
import com.token.core.model.SecurIdToken;
import net.jalnero.junos.pulse.android.R;

/**
 * Main activity for RSA Import token feature.
 * 
 * Handles displaying and refreshing the code from the active token. Also
 * handles token selection, and handles importing tokens from other acivities.
 * 
 */
public class RSASecurIDActivity extends Activity {

	static final int REQUEST_IMPORT = 1;
	static final String EXTRA_IMPORTED_SERIAL = "ImportedTokenSerialNumber";
	private static final long POLL_INTERVAL_MS = 1000;

	Context context;
	TokenManager tokenManager;
	Handler handler;

	// For UI
	private TextView tokenSerialView;
	Spinner tokenSpinner;
	private TextView codeView;
	private TextView countdownView;

	// Token related
	SecurIdToken currentToken;
	private int secondsRemaining = 0;

	// Used for timer
	private Timer refreshTimer;

	// Used to enable automatic pin functionality
	String pin;
	boolean authenticated = false;
	boolean importDialogShown = false;

	/**
	 * Returns false if the phone does not appear to have a unique device
	 * identity, meaning the imei number or the wifi mac address is
	 * inaccessible.
	 */
	private boolean hasDeviceIdentity() {

		final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Both the device id and the wifi MAC address must be non-null for this to return true.
		boolean id = true;
		if (telephonyManager.getDeviceId() == null) {
			id = false;
		}
		final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.getConnectionInfo().getMacAddress() == null) {
			id = false;
		}
		return id;
	}

	/**
	 * Loads tokens into the spinner and selects the current token, if there is
	 * one.
	 */
	void loadTokens() {
		final ArrayList<String> serials = tokenManager.getTokenSerials();
		final ArrayAdapter<String> tokenAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, serials);
		tokenSpinner.setAdapter(tokenAdapter);
		tokenSpinner.postInvalidate();
		if (serials.size() > 0) {
			// A token already selected is kept across reloads, and the first serial is chosen only
			// when none is. An empty list clears the current token.
			if (this.currentToken == null) {
				currentToken = tokenManager.getToken(serials.get(0));
				tokenSpinner.setSelection(0);
			}
		} else {
			this.currentToken = null;
		}
		showCurrentToken();
	}

	/**
	 * Displays the current token and starts the timer that keeps updating the
	 * display with each tick.
	 */
	void showCurrentToken() {
		// Stopping first keeps at most one timer running and resets secondsRemaining to 0, so
		// updateCode below fetches a fresh code.
		stopTimer();
		if (currentToken != null) {
			tokenSerialView.setText(currentToken.getName());
			tokenSpinner.setEnabled(true);
			updateCode();
			refreshTimer = new Timer();
			final TimerTask timerTask = new RefreshTimerTask(this);
			// The first run is immediate, then every POLL_INTERVAL_MS. TimerTask runs on the
			// Timer's own thread, not the UI thread.
			refreshTimer.scheduleAtFixedRate(timerTask, 0, POLL_INTERVAL_MS);
		} else {
			codeView.setText(R.string.token_code_empty);
			countdownView.setText("");
			tokenSerialView.setText(R.string.rsasecurid_notoken);
			tokenSpinner.setEnabled(false);
		}
	}

	/**
	 * Updates the displayed code and time remaining for the current token.
	 */
	void updateCode() {
		if (currentToken != null) {
			boolean failed;
			// A new code is fetched only when the countdown reaches zero; between fetches each
			// one-second tick just decrements it. A code reported with 30 seconds left is shown
			// while the counter runs 30, 29 ... 0, then the next tick fetches.
			if (secondsRemaining <= 0) {
				final TokenCodeInfo codeInfo = tokenManager.getTokenCode(currentToken.getSerialNumber(), this.pin);
				if (codeInfo != null) {
					codeView.setText(codeInfo.getCode());
					secondsRemaining = codeInfo.getSecondsRemaining();
					failed = false;
				} else {
					// On a null code the timer stops, which also zeroes secondsRemaining. The
					// display stays blank until showCurrentToken starts a timer again.
					stopTimer();
					failed = true;
				}
			} else {
				secondsRemaining--;
				failed = false;
			}
			if (!failed) {
				final String timeRemainingString = String.format(getString(R.string.token_code_timer), secondsRemaining);
				countdownView.setText(timeRemainingString);
			} else {
				codeView.setText(R.string.token_code_empty);
				countdownView.setText("");
			}

		}
	}

	/**
	 * Starts the refresh timer with a one second period.
	 */
	private void startTimer() {
		refreshTimer = new Timer();
		final TimerTask timerTask = new RefreshTimerTask(this);
		refreshTimer.scheduleAtFixedRate(timerTask, 0, POLL_INTERVAL_MS);
	}

	/**
	 * Stops the timer and removes the refresh runnable from the handler queue.
	 */
	private void stopTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			if (handler != null) {
				handler.removeCallbacks(refreshRunnable);
			}
		}
		// This is reset even when no timer existed, so the next updateCode always asks for a new
		// code.
		refreshTimer = null;
		secondsRemaining = 0;

	}

	Runnable refreshRunnable = new CodeRefreshRunnable(this);

	/**
	 * Displays a dialog asking the user for their pin so the code can be
	 * automatically displayed.
	 */
	void showPinDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View pinInputLayout = inflater.inflate(R.layout.textinputdialog, null);
		final AlertDialog dialog = builder.create();
		EditText pinInput;
		pinInput = (EditText) pinInputLayout.findViewById(R.id.text_input_field);
		pinInput.setOnKeyListener(new PinKeyListener(this, pinInput, dialog));
		dialog.setTitle(R.string.enter_pin);
		dialog.setView(pinInputLayout);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_ok_button_text), new PinOkListener(this, pinInput));
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result passes on the token's name, or the serial when the name is empty, under the
		// EXTRA_IMPORTED_SERIAL key. This activity then closes.
		if (requestCode == REQUEST_IMPORT && data != null) {
			final String newSerialNumber = data.getExtras().getString("auth_rsa_token_name");
			if (newSerialNumber != null) {
				currentToken = tokenManager.getToken(newSerialNumber);
				final String name = currentToken.getName();
				final Intent intent = new Intent();
				if (!TextUtils.isEmpty(name)) {
					intent.putExtra(EXTRA_IMPORTED_SERIAL, name);
				} else {
					intent.putExtra(EXTRA_IMPORTED_SERIAL, newSerialNumber);
				}
				((RSASecurIDActivity) context).setResult(RESULT_OK, intent);
				((RSASecurIDActivity) context).finish();
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rsasecurid);
		try {
			context = this;
			final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.getDeviceId();
			final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			wifiManager.getConnectionInfo().getMacAddress();
			tokenManager = TokenManager.getInstance(this);
			handler = new Handler();
			tokenSerialView = (TextView) findViewById(R.id.text_currentToken);
			tokenSpinner = (Spinner) findViewById(R.id.spinner_tokenList);
			tokenSpinner.setOnItemSelectedListener(new TokenSelectedListener(this));
			codeView = (TextView) findViewById(R.id.text_code);
			countdownView = (TextView) findViewById(R.id.text_timeLeft);
			// With tokens stored, loading runs one POLL_INTERVAL_MS later. With none, the import
			// screen opens and its result comes back through onActivityResult.
			if (!tokenManager.getTokenSerials().isEmpty()) {
                handler.postDelayed(new DelayedLoadRunnable(this), POLL_INTERVAL_MS);
			} else {
				final Intent importIntent = new Intent(context, RSAImportTokenActivity.class);
				startActivityForResult(importIntent, REQUEST_IMPORT);
			}
		} catch (TokenException exception) {
			exception.printStackTrace();
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (currentToken != null) {
			showCurrentToken();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The timer is stopped while paused and started again by onResume.
		stopTimer();
	}

}
