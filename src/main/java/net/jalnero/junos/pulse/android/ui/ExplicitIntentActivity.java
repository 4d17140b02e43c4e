/*
 * Handles VPN commands that other apps send in an intent extra: 1 connect, 2 disconnect, 3 status.
 * When the VPN manager is not yet bound, onCreate binds it and starts a timer task that polls
 * every 500 ms; otherwise handleIntent runs at once. handleIntent answers the status,
 * already-connected, already-disconnected, pending-EULA, missing-URL and invalid-command cases
 * directly with setResult and finish. A connect or disconnect that needs work is forwarded with
 * all its extras to LaunchActivity. The outcome comes back through static state: setResultCode
 * stores a code, requestExit sets a flag, and the next onResume returns that code for a pending
 * connect or disconnect.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Timer;

import net.jalnero.junos.pulse.android.AppState;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.vpn.ConnectionInfo;

public class ExplicitIntentActivity extends Activity {

	private static final String TAG = "ExplicitIntentActivity";

	/**
	 * Static, so it is shared by every instance and can be set from elsewhere through requestExit;
	 * onResume resets it when it consumes it.
	 */
	private static boolean exitRequested = false;
	/**
	 * Created only when onCreate finds the VPN manager unbound.
	 */
	Timer pollTimer;

	/**
	 * Constants for communication to the client via {@link #setResult(int, Intent)}
	 */
	private static int RESULT_STATUS = 1;		//!< status command succeeded
	private static int RESULT_NOT_CONNECTED = 2;	//!< Already disconnected
	private static int RESULT_NOT_LOGGED_IN = 3;
	private static int RESULT_UNKNOWN = 4;
	/**
	 * Returned when a connect command has an empty or missing URL.
	 */
	private static int RESULT_ERROR = 5;
	/**
	 * Returned for connect when the app is already connected.
	 */
	private static int RESULT_ALREADY_CONNECTED = 6;
	/**
	 * Returned for disconnect when the app is not connected, and also the value onCreate resets
	 * resultCode to.
	 */
	private static int RESULT_DISCONNECTED = 7;


	/**
	 * result code returned to the caller
	 * results are returned by setResult(resultcode, intent)
	 */
	private static int resultCode;
	/**
	 * 0 until handleIntent reads the command extra; onResume uses it to decide whether to return
	 * resultCode.
	 */
	private int command = 0;
	/**
	 * The COMMAND_ values match the literal case labels 1, 2 and 3 in handleIntent.
	 */
	private static int COMMAND_CONNECT = 1;
	private static int COMMAND_DISCONNECT = 2;
	private static int COMMAND_STATUS = 3;
	/**
	 * Result code: invalid command.
	 */
	private static final int RESULT_INVALID_COMMAND = 5;


	/**
	 * Requests that a pending connect or disconnect command finishes on the next resume.
	 */
	public static void requestExit() {
		// Consumed by the next onResume, which finishes only if the last command was connect or
		// disconnect.
		exitRequested = true;
	}

	// ************************************************************
	// CONTROL
	// ************************************************************

	final void handleIntent(Intent anIntent) {
		Bundle theExtras;

		// An intent without extras gets no result and no finish here.
		if ((theExtras = anIntent.getExtras()) != null) {

			// Bundle.getInt returns 0 when the key is missing, and isValidCommand rejects 0.
			this.command = theExtras.getInt("Junos Pulse Vpn Command");
			if (isValidCommand(command)) {

				// While the EULA is pending, every valid command is answered with
				// RESULT_NOT_LOGGED_IN.
				if (PreferenceStore.isEulaPending()) {
					setResult(RESULT_NOT_LOGGED_IN, null);
					finish();
					return;
				} 
				switch(command) {
				case 1 : // connect
					String Url= theExtras.getString("Url");
					if(TextUtils.isEmpty(Url)) {
						setResult(RESULT_ERROR, null);
						finish();
						return;
					} 
					// If already connected, just return connected status.
					if (getPulseApp().getConnectionState().isConnected()) {
						setResult(RESULT_ALREADY_CONNECTED, null);
						finish();	
						return;
					}

					// Builds a "key = value;" string only for the log, skipping empty fields. For
					// example, Url "h" and Username "u" give "url = h;username = u;".
					StringBuffer connectParams = new StringBuffer();
					FileLogger.debug("Explicit Intent: vpn connect command");
					Url = theExtras.getString("Url");
					String username = theExtras.getString("Username");
					String realm = theExtras.getString("Realm");
					String role = theExtras.getString("Role");
					String mCertPath = theExtras.getString("Certpath");
					String mKeyPath = theExtras.getString("Keypath");
					if(!TextUtils.isEmpty(Url))
						connectParams.append("url = "+Url+ ";");
					if(!TextUtils.isEmpty(username))
						connectParams.append("username = "+username+ ";");
					if(!TextUtils.isEmpty(realm))
						connectParams.append("realm = "+realm+ ";");
					if(!TextUtils.isEmpty(role))
						connectParams.append("role = "+role+ ";");
					if(!TextUtils.isEmpty(mCertPath))
						connectParams.append("certpath = "+mCertPath+ ";");
					if(!TextUtils.isEmpty(mKeyPath))
						connectParams.append("keypath = "+mKeyPath+ ";");
					// Only logged; LaunchActivity receives the full original extras.
					FileLogger.debug("params: " + connectParams.toString());

					break;
				case 2 : // disconnect
					FileLogger.debug("Explicit Intent: vpn disconnect command");
					//If already disconnected, just return disconnected status.
					if (!(getPulseApp().getConnectionState().isConnected())) {
						setResult(RESULT_DISCONNECTED, null);
						finish();	
						return;
					}
					break;
				case 3 : // check status
					FileLogger.debug("Explicit Intent: vpn check status command");
					ConnectionInfo ci = getPulseApp().getStatus();

					//If already connected, just return connected status.
					if (!ci.host.equals(getResources().getString(R.string.disconnectedLabel))) {
						Intent statusIntent = new Intent();
						statusIntent.putExtra("Ipaddr", ci.realm);
						statusIntent.putExtra("Tx", ci.id);
						statusIntent.putExtra("Rx", ci.port);
						statusIntent.putExtra("Starttime", ci.label);
						setResult(RESULT_STATUS, statusIntent);
						finish();	
						return;
					}

					setResult(RESULT_NOT_CONNECTED, null);
					finish();
					return;		
				default:
					break;

				}

				//Launch main activity for the command to be handled.
				Intent intent = new Intent();
				intent.putExtras(theExtras);
				intent.setClass(this, LaunchActivity.class);			
				startActivity(intent);
			} else {
				FileLogger.debug("Explicit Intent: Invalid command");
				setResult(RESULT_INVALID_COMMAND, null);
				finish();
			}
		}
	}

	/**
	 * Logs the connect fields in the same "key = value;" format as handleIntent.
	 */
	private static void logConnectParams(Bundle theParams) {
		StringBuffer connectParams = new StringBuffer();
		FileLogger.debug("Explicit Intent: vpn connect command");
		String Url = theParams.getString("Url");
		String username = theParams.getString("Username");
		String realm = theParams.getString("Realm");
		String role = theParams.getString("Role");
		String mCertPath = theParams.getString("Certpath");
		String mKeyPath = theParams.getString("Keypath");
		if(!TextUtils.isEmpty(Url))
			connectParams.append("url = "+Url+ ";");
		if(!TextUtils.isEmpty(username))
			connectParams.append("username = "+username+ ";");
		if(!TextUtils.isEmpty(realm))
			connectParams.append("realm = "+realm+ ";");
		if(!TextUtils.isEmpty(role))
			connectParams.append("role = "+role+ ";");
		if(!TextUtils.isEmpty(mCertPath))
			connectParams.append("certpath = "+mCertPath+ ";");
		if(!TextUtils.isEmpty(mKeyPath))
			connectParams.append("keypath = "+mKeyPath+ ";");
		FileLogger.debug("params: " + connectParams.toString());
	}


	/**
	 * Accepts 1 to 3 only; for example, 0 from a missing key and 4 are both rejected.
	 */
	public static boolean isValidCommand(int command) {
		if(command>0 && command <= 3)
			return true;
		else 
			return false;
	}

	/**
	 * Static, so a result set by other code is returned by whichever instance resumes next with a
	 * pending connect or disconnect.
	 */
	public static void setResultCode(int rc) {
		resultCode = rc;
	}

	public static boolean isExitRequested() {			
		return exitRequested;
	}

	public static void clearExitRequest() {
		exitRequested = false;
	}

	// ************************************************************
	// CONTROL
	// ************************************************************

	final AppState getPulseApp() {
		return (AppState) getApplicationContext();
	}

	// **************************************************************************
	// EVENT HANDLERS
	// **************************************************************************

	// ************************************************************
	// Application life-cycle event handlers
	// ************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Clear any old disconnection status in case it lingers over.
		resultCode = RESULT_DISCONNECTED;	

		//Check for app to be ready.
		if (!getPulseApp().getVpnManager().isBound()) {
			//App is not ready, so start it.
			getPulseApp().getVpnManager().bind(null);
			//Wait for application to get to ready mode.
			pollTimer = new Timer();
			// bind(null) is called first. The timeout task then runs at once and repeats every 500
			// ms on the timer's own thread.
			pollTimer.schedule(new ExplicitIntentTimeoutTask(this), 0, 500);	


		} else {
			// When the VPN manager is already bound, the command is handled without waiting.
			handleIntent(this.getIntent());	
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes later getIntent calls return this newest intent.
		setIntent(intent);
		handleIntent(intent);		
	}

	@Override
	public void onResume() {
		super.onResume();
		if (exitRequested) {
			// The flag is cleared before the command is checked, so a request is consumed even
			// when the command is status or 0.
			exitRequested = false;
			// For example, after setResultCode(6) and requestExit(), the next resume with command
			// 1 returns result 6 and finishes.
			if (command == COMMAND_CONNECT) {
				//Send right result back in intent;
				setResult(resultCode, null);
				finish();

			} else if (command == COMMAND_DISCONNECT) {
				//Send right result back in intent;
				setResult(resultCode, null);
				finish();
			}
		}



	}



}
