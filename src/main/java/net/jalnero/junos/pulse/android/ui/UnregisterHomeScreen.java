/*
 * Shows this device's registration status and lets the user retry auto registration. refreshState
 * chooses a state from the launching intent's "error", "errCode" and "autoRegister" extras, the
 * stored auto-registration error code, network availability and stored registration data. It then
 * sets the header, the message, two buttons and which of two layouts is visible.
 * retryAutoRegistration resets stored retry data, broadcasts to AutoRegRetryReceiver and redraws.
 * A remote service is bound in onCreate; once connected, each status it reports triggers a retry.
 * Its callback is unregistered in onPause and registered again in onResume.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.receiver.AutoRegRetryReceiver;
import net.jalnero.junos.pulse.android.aidl.ResultCallback;
import net.jalnero.junos.pulse.android.aidl.RemoteScanBinder;
import net.jalnero.junos.pulse.android.service.RemoteServiceConnection;
import net.jalnero.junos.pulse.android.service.ServiceCallback;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.util.CommonUtils;

public class UnregisterHomeScreen extends Activity implements ServiceCallback {

    /**
     * State codes run from 15 to 20. state starts at -1, which falls to the switch's default and
     * shows the unregistered layout.
     */
    private final int     stateClosed        = 15;
    private final int     stateRegistered    = 16;
    private final int     stateRetry         = 17;
    private final int     stateRetryError    = 18;
    private final int     stateNoNetwork     = 19;
    private final int     stateAutoRegister  = 20;
    /**
     * Kept between refreshState calls: when none of refreshState's conditions match, state keeps
     * its previous value, for example -1 on the first call.
     */
    int                   state              = -1;

    private RemoteServiceConnection serviceHelper = null;

    RemoteScanBinder      remoteService      = null;
    Object                lock               = new Object();
    ResultCallback        callback           = null;

    final void refreshState(boolean retryAutoreg) {
        // No assignment in this file sets stateClosed, so this guard skips the state choice only
        // if state is already stateClosed.
        if (state != stateClosed) {
            int networkErrorCode = PreferenceStore.getAutoRegistrationErrorCode();
            // Intent extras win over the stored code: error true with errCode 131 gives
            // stateRetryError, and error true with any other errCode, including the default 0,
            // gives stateRetry.
            if (getIntent().getBooleanExtra("error", false)) {
                // Error code 131 is the network error.
                if (getIntent().getIntExtra("errCode", 0) == 131) {
                    // Display retry with error message for Network Error
                    state = stateRetryError;
                } else {
                    // Any other error code.
                    state = stateRetry;
                }
            } else if (networkErrorCode == 131) {
                // Stored code 131 gives stateRetryError, any other positive code gives stateRetry,
                // and zero or a negative code falls through to the later checks.
                state = stateRetryError;
            } else if (networkErrorCode > 0) {
                state = stateRetry;
            } else if(getIntent().getBooleanExtra("autoRegister", false)){
            	// The autoRegister extra selects the registered layout and replaces its message
            	// with the auto registration text.
            	state = stateAutoRegister;

            	((TextView) findViewById(R.id.registered_message)).setText(getString(R.string.auto_registration_message));

            }else if (!DeviceReport
                    .isNetworkAvailable(this)) {
                // No network resources available.
                state = stateNoNetwork;
            } else if(retryAutoreg || (PreferenceStore.isRegType() && !TextUtils.isEmpty(PreferenceStore.getStoredDid()))) {
            	// retryAutoreg true forces stateRegistered once the checks above have not matched.
            	// So does PreferenceStore.isRegType() together with a non-empty stored DID.
            	state = stateRegistered;
            } else if (PreferenceStore.getCertificate() == null) {
                // A missing stored certificate gives stateRetry.
                state = stateRetry;
            } else if (CommonUtils.isNetworkError(this.getApplicationContext())) {
                // If this check also fails, no branch assigns state and the previous value stays.
                state = stateRetryError;
            }
        }

        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(getString(R.string.network_status_title));

        // Provision to include an application specific logo if provided.
        if (getResources().getBoolean(R.bool.hide_device_reg_button)) {
            // When hide_device_reg_button is true, the app logo replaces the header title, which
            // is hidden. Otherwise the same drawable is drawn to the left of the title.
            ImageView applogo = (ImageView) findViewById(R.id.header_icon);
            applogo.setImageResource(R.drawable.pulse_header_app_context);
            applogo.setVisibility(View.VISIBLE);
            headerTitle.setVisibility(View.GONE);
        } else {
            headerTitle.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.pulse_header_app_context, 0, 0, 0);
        }

        TextView title = (TextView) findViewById(R.id.message_title);
        TextView message = (TextView) findViewById(R.id.message_body);

        Button button1 = (Button) findViewById(R.id.button1);
        Button button2 = (Button) findViewById(R.id.button2);

        View registeredLayout = findViewById(R.id.registered_layout);
        View unregisteredLayout = findViewById(R.id.unregistered_layout);

        switch (state) {
            // With hide_device_reg_button set, only a Close button is shown. button1 becomes
            // INVISIBLE, so it still takes up its space in the layout. Otherwise the screen shows
            // network error text with Retry and Exit buttons.
            case stateRetryError:
                // Retry by clicking the button which displays an error message
                if (getResources()
                        .getBoolean(R.bool.hide_device_reg_button)) {
                    title.setText(R.string.registration_error_title);
                    message.setText(R.string.registration_error_message);
                    button2.setText(R.string.close);
                    button2.setVisibility(View.VISIBLE);
                    button2.setClickable(true);
                    button2
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    finish();
                                }
                            });

                    button1.setVisibility(View.INVISIBLE);
                    break;
                }

                title.setText(R.string.network_error);
                message.setText(R.string.network_error_message);
                button2.setText(R.string.retry);
                button2.setVisibility(View.VISIBLE);
                button2.setClickable(true);
                button2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        retryAutoRegistration();
                    }
                });

                button1.setText(R.string.exit);
                button1.setVisibility(View.VISIBLE);
                button1.setClickable(true);
                button1.setOnClickListener(new View.OnClickListener() {
                      public void onClick(View v) {
                          finish();
                      }
                  });

                break;
            // Certificate setup failure: Retry calls retryAutoRegistration and Exit finishes the
            // activity.
            case stateRetry:
                // Retry by clicking the button
                title.setText(R.string.certificate_setup_error);
                message.setText(R.string.certificate_setup_error_message);
                button2.setText(R.string.retry);
                button2.setVisibility(View.VISIBLE);
                button2.setClickable(true);
                button2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        retryAutoRegistration();
                    }
                });

                button1.setText(R.string.exit);
                button1.setVisibility(View.VISIBLE);
                button1.setClickable(true);
                button1.setOnClickListener(new View.OnClickListener() {
                     public void onClick(View v) {
                         finish();
                     }
                 });

                break;
            case stateNoNetwork:
                // Network not reachable
                // Retry by clicking the button
                title.setText(R.string.network_not_reachable_title);
                message.setText(R.string.network_not_reachable_message);
                button2.setText(R.string.retry);
                button2.setVisibility(View.VISIBLE);
                button2.setClickable(true);
                button2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        retryAutoRegistration();
                    }
                });

                // button1's visibility is not set in this case, so it keeps whatever the layout or
                // an earlier refresh gave it.
                button1.setText(R.string.update);
                button1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Opens the system wireless settings. On return, onResume runs
                        // refreshState again.
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                });
                break;

            // With hide_device_reg_button set, DetectionsActivity is started with
            // FLAG_ACTIVITY_CLEAR_TOP before this activity finishes.
            case stateClosed:
                if (getResources()
                        .getBoolean(R.bool.hide_device_reg_button)) {
                    startActivity(new Intent(this,
                            DetectionsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }

                finish();
                break;

            // stateRegistered, stateAutoRegister and -1 change no text or buttons; only the layout
            // visibility below applies to them.
            default:
                break;
        }
        // stateRegistered and stateAutoRegister show the registered layout, and stateClosed hides
        // both layouts. Every other value, including -1, shows the unregistered layout.
        if(state == stateRegistered || state == stateAutoRegister){
	        	registeredLayout.setVisibility(View.VISIBLE);
	        	unregisteredLayout.setVisibility(View.GONE);
        }else if(state == stateClosed){
	        registeredLayout.setVisibility(View.GONE);
	        unregisteredLayout.setVisibility(View.GONE);
        }else{
        	registeredLayout.setVisibility(View.GONE);
        	unregisteredLayout.setVisibility(View.VISIBLE);
        }
    }
    private void retryAutoRegistration(){

		// Clears the stored retry time and registration state before sending the broadcast.
		PreferenceStore.setAutoRegistrationRetry(0L);

		PreferenceStore.resetRegistrationState();

		Intent intent = new Intent(this, AutoRegRetryReceiver.class);
		// An explicit broadcast to AutoRegRetryReceiver; only receivers holding the app_name_perm
		// permission may receive it.
		sendBroadcast(intent,getString(R.string.app_name_perm));

		// Without a device ID, or after an error reported in the intent,
		// tell the caller to retry the auto registration.
		if(TextUtils.isEmpty(PreferenceStore.getStoredDid()) || getIntent().getBooleanExtra("error", false)){

	        Intent certactivity = new Intent();
	        certactivity.putExtra("retryAutoReg", true);
	        // The caller receives RESULT_FIRST_USER with retryAutoReg true only when this activity
	        // later finishes.
	        setResult(UnregisterHomeScreen.RESULT_FIRST_USER, certactivity);

			// Passing true makes refreshState choose stateRegistered unless an error, autoRegister
			// or no-network condition matches first.
			refreshState(true);

		}else{

			// With a stored DID and no error extra, the state is chosen by the usual checks.
			refreshState(false);
		}
    }

    @Override
    public final void onConnect() {
        // Without a helper, only a debug line is logged and no status callback is registered.
        if (serviceHelper == null) {
            FileLogger.debug("conn=null");
        } else {
            remoteService = serviceHelper.getRemoteService();

            // Every status result from the remote service starts a retry.
            callback = new ResultCallback() {
                public void onResult(String status) {
                	// Auto registration when the service reports its status.
                	retryAutoRegistration();
                }
            };

            try {
                // On failure only a toast is shown. remoteService stays set, so onPause still
                // calls unregisterStatusCallback.
                remoteService.registerStatusCallback(callback);
            } catch (RemoteException e) {
                // On failure only a toast is shown. remoteService stays set, so onPause still
                // calls unregisterStatusCallback.
                Toast.makeText(getApplicationContext(), "Failed to listen",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onDisconnect() {
        // With remoteService null, onPause and onResume skip the unregister and register calls
        // until the next onConnect.
        this.remoteService = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unregister_activity_layout);

        // onConnect sets remoteService once the bind completes.
        serviceHelper = new RemoteServiceConnection(getApplicationContext());
        serviceHelper.setListener(this);
        // Registering the status callback waits for onConnect.
        serviceHelper.bind();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that refreshState and retryAutoRegistration read the new
        // intent's extras.
        setIntent(intent);

        refreshState(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A RemoteException here is ignored and pausing continues.
        if (remoteService != null) {
            try {
                remoteService.unregisterStatusCallback(this.callback);
            } catch (RemoteException ex) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If onConnect has not run yet, callback is null, so registration is left to onConnect.
        if (remoteService != null && callback != null) {
            try {
                remoteService.registerStatusCallback(callback);
            } catch (RemoteException ex) {
            }
        }

        // Every resume recomputes the screen with retryAutoreg false.
        refreshState(false);
    }
}
