package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

/**
 * This class handles the prompt to the user to unlock the phone
 * while the device is locked.
 *
 */
public class LockScreen extends Activity {
	private static String ACTION_UNLOCK_SCREEN = "net.jalnero.junos.pulse.android.ui.LockScreen.ACTION_UNLOCK";
	private static Timer pollTimer;
	private static TimerTask pollTask;

    /**
     * This property tells if the lock screen window currently has focus.
     */
    private static boolean hasWindowFocus = false;

    /**
     * This static property tells if the lock screen may be brought to the foreground.
     */
    static boolean lockEnabled = true;


	static ProgressDialog progressDialog;
	private static boolean isLockShowing = false;
	private PhoneStateListener phoneStateListener;
	private BroadcastReceiver screenReceiver;
	private boolean receiversRegistered = false;
	Handler handler;

	/*
	 * Inner class to listen for phone state changes
	 */
	private class LockScreenPhoneStateListener extends PhoneStateListener {
	    @Override
	    public void onCallStateChanged(int state, String incomingNumber) {
	      // update the emergency button
	      updateEmergencyButton(state);
	      super.onCallStateChanged(state, incomingNumber);
	    }
	  }

	/**
	 * This method enables/disables the visibility of the emergency
	 * button based on the state of the telephone
	 * @param state
	 */
	private void updateEmergencyButton (int state) {
		Button btn = null;
		/*
		 * Get the handle to the emergency button
		 */
		btn = (Button) findViewById(R.id.lock_screen_emergency_call_button);
		switch(state) {
		case TelephonyManager.CALL_STATE_OFFHOOK:
		case TelephonyManager.CALL_STATE_RINGING:
			btn.setVisibility(View.GONE);
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			btn.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	  /* Display an alert with a message
		 *
		 */
		private void showMessage(String mesg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(mesg);
			builder.setPositiveButton("OK", null);
			builder.setIcon(R.drawable.pulse_icon);
			String title = getString(R.string.app_name);
			builder.setTitle(title);
			builder.create().show();
		}

	/**
	 * Shows a long toast over the lock screen (LockScreenHandler, LockScreenUnlockListener).
	 */
	final void showToast(String mesg) {
		Toast.makeText(this, mesg, Toast.LENGTH_LONG).show();
	}

    /**
     * This method tells if the lock screen is being shown
     *
     * @return
     */
    public static boolean isLockShowing() {
        return isLockShowing;
    }

	private void showProgressDialog(int progressDialogId) {
	   switch (progressDialogId) {
	     case 17 :
	       progressDialog = ProgressDialog.show(this, getString(R.string.progress),getString(R.string.cancel),false,false,null);
			break;
		default:
			break;
	     }
	}

	/**
	 * This helper method starts the timer that checks if the lock screen should be shown.
	 */
	final void startPolling () {
	    if (pollTask == null) {
	        pollTask = new LockScreenTimerTask (this);
	        pollTimer = new Timer();
	        pollTimer.schedule(pollTask, 0 /* msec delay */, 500 /* msec period */);
	    }
	}

	/**
	 * This helper method stops the polling for lock screen, but only while the
	 * lock screen window has focus.
	 */
	final void stopPolling() {
	    if (hasWindowFocus()) {
            if (pollTask != null) {
                pollTask.cancel();
                pollTask = null;
            }
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
            }
	    }
	}

	/**
	 * This method decides if we should bring the lock screen to the foreground of not.
	 *
	 * @return
	 */
	static boolean shouldLock() {
	    return !hasWindowFocus && lockEnabled && PreferenceStore.isSimOrDmLocked();
	}

    /**
     * This method overrides the base implementation to swallow all but the ACTION_UP
     * events of certain physical keys.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent pressedKey) {
        boolean dispatched = true;
        int action = pressedKey.getAction();
        boolean isKeyUp = action == KeyEvent.ACTION_UP;
        switch (pressedKey.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_SEARCH:
                if (!isKeyUp) {
                    // we deliberately do not want to pass the these keys to the system's
                    // handlers unless these are ACTION_UP events
                    break;
                }
            default:
                dispatched = super.dispatchKeyEvent(pressedKey);
                break;
        }
        return dispatched;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Get key from intent extras.
        Bundle extras = getIntent().getExtras();
        String key = null;
        if (extras != null) {
            key = extras.getString("lockKey");
        }

        PreferenceStore.init(getApplicationContext());

        // Check if the value was passed correctly and is valid for authorization.        
        if (key != null && key.equals(PreferenceStore.getLockKey())) {
	        isLockShowing = true;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        try {

	        	// Display the prompt to the user to unlock the device or emergency call button
	        	setContentView(R.layout.activity_lock_screen);
	        	TextView messageText = (TextView) findViewById(R.id.lock_screen_message);

	        	PreferenceStore.init(this);

	        	Button emergencyCall = (Button) findViewById(R.id.lock_screen_emergency_call_button);
	        	emergencyCall.setOnClickListener(new EmergencyButtonListener(this));

	        	String lockKey = PreferenceStore.getLockKey();
	        	String password = PreferenceStore.getStoredPassword();
	        	EditText passwordEditText = (EditText) findViewById(R.id.lock_screen_pin_editText);
	        	Button unlockButton = (Button) findViewById(R.id.lock_screen_unlock_button);

	        	    	if (TextUtils.isEmpty(lockKey) && TextUtils.isEmpty(password)) {
	        	    		/*
	        	    		 * Nothing to unlock with: show the message and hide the
	        	    		 * password field and the unlock button.
	        	    		 */
	        	    		messageText.setText(getString(R.string.lock_screen_mesg3, getString(R.string.app_name)));
	        	    		passwordEditText.setVisibility(View.INVISIBLE);
	        	    		unlockButton.setVisibility(View.INVISIBLE);
                        } else {
	        	    		messageText.setText(getString(R.string.lock_screen_mesg2, getString(R.string.app_name)));
	        	    		unlockButton.setOnClickListener(new LockScreenUnlockListener(this, passwordEditText, lockKey, password));
	        	    	}
	        	
	        	    	// Register the intents that we should receive
	        	IntentFilter filter = new IntentFilter();
	        	filter.addAction(Intent.ACTION_SCREEN_ON);
	        	filter.addAction(Intent.ACTION_SCREEN_OFF);
	        	filter.addAction(ACTION_UNLOCK_SCREEN);
	        	registerReceiver(screenReceiver, filter);
	        	receiversRegistered = true;
	        	((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	        	if (!hasWindowFocus())
	        		startPolling();
            }
	        catch (Exception e) {
	        	FileLogger.error("Lock screen setup failed", e);
            }

        } else {
        	finish();
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isLockShowing = false;
		if(progressDialog != null)
			progressDialog.dismiss();
		if (receiversRegistered) {
			unregisterReceiver(screenReceiver);
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopPolling();
		finish();
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        hasWindowFocus = hasFocus;

        super.onWindowFocusChanged(hasFocus);

        if (!hasFocus && shouldLock()) {
            startPolling();
        } else {
            stopPolling();
        }
    }



	{
		phoneStateListener = new LockScreenPhoneStateListener();
		screenReceiver = new LockScreenReceiver(this);
		handler = new LockScreenHandler(this);
	}
}
