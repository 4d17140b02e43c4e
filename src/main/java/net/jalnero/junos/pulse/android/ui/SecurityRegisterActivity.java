/*
 * A registration form that collects a username, phone, secret code and email before a connection
 * is made. onCreate binds the fields and hides the phone row on devices without telephony, or else
 * fills it with the line number. When the phone is already validated it also prefills the text
 * fields from PreferenceStore. The submit and cancel buttons get listeners that hold this
 * activity, while registerHandler and the package-private fields and methods give those helpers
 * access to the form. onResume closes the form whenever registration does not apply, and
 * onCreateDialog supplies the progress dialog shown while the server is contacted.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import net.jalnero.junos.pulse.android.AppState;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.data.JunosDbAdapter;

public class SecurityRegisterActivity extends RemoteServiceActivity {
	
	/**
	 * The handler is created with this instance, so its messages act on this activity's views and
	 * fields.
	 */
	Handler registerHandler = new SecurityRegisterHandler(SecurityRegisterActivity.this);
	
    private JunosDbAdapter registrationClient;    
	/**
	 * Static, so the pending flag is shared by every instance and outlives any single activity.
	 */
	static boolean registrationPending = false;
	/**
	 * Static and overwritten in every onCreate from isPhoneValidated.
	 */
	private static boolean prefilled = false;
	private static int fieldLimitA = 6;
	private static int fieldLimitB = 7;    
  	private static String cachedValue;

    EditText usernameField;
    EditText phoneField;
    EditText secretField;
    EditText emailField;
    EditText confirmEmailField;
    CheckBox showPasswordCheckBox;
    private Button registerButton;
    private Button skipButton;
    /**
     * Set from the "is_connect_requested" extra. When it is true, the connect message explains
     * that registration comes before connecting.
     */
    boolean connectRequested = false;
    /**
     * Starts empty and is replaced by the device's line number only on devices with telephony.
     */
    String phoneNumber = new String();
    /**
     * Assigned each time onCreateDialog runs, so it refers to the most recently built dialog.
     */
    ProgressDialog progressDialog;

    final void openValidationStatus() {
        // This activity is not finished, so returning from the validation screen lands back on the
        // form.
        Intent intent = new Intent(this, ValidationStatusActivity.class);
        startActivity(intent);
    }
    
	/*
	 * Initializes the view for the registration form
	 */
	private void initViews() {
    	// PreferenceStore is initialised before any stored values are read for prefilling.
    	PreferenceStore.init(getApplicationContext());		
    	TextView header = (TextView) findViewById(R.id.status_light_text);
    	if (header != null) {
    		header.setText(getString(R.string.register));
    	}
    	if( connectRequested){
    		TextView connecting = (TextView)findViewById(R.id.connect_message);
    		connecting.setText(getString(R.string.connecting)+" "+getString(R.string.register_before_connect));
    	}
        usernameField   = (EditText) findViewById(R.id.registration_username);
        phoneField      = (EditText) findViewById(R.id.registration_phone);
        secretField     = (EditText) findViewById(R.id.registration_code);
        emailField      = (EditText) findViewById(R.id.registration_email);
        confirmEmailField = (EditText) findViewById(R.id.registration_code_confirm);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.registration_code_show);
        PasswordTransformationNone plainText = new PasswordTransformationNone(this);
        PasswordTransformationMethod password = PasswordTransformationMethod.getInstance();
        // The listener gets both transformations, so it can switch the code field between plain
        // and masked text.
        showPasswordCheckBox.setOnClickListener(new PasswordVisibilityToggleListener(this,plainText,password));

        registerButton = (Button) findViewById(R.id.registration_register);
        skipButton = (Button) findViewById(R.id.registration_cancel);

        final TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
        	phoneField.setVisibility(View.GONE);
        	TextView tv = (TextView) findViewById(R.id.registration_phone_label);
        	tv.setVisibility(View.GONE);
        	tv = (TextView) findViewById(R.id.registration_phonestar);
        	tv.setVisibility(View.GONE);
        	
        } else {
            phoneNumber = tMgr.getLine1Number();
        	phoneField.setText(phoneNumber);
        }

        if (prefilled) {
        	usernameField.setText(PreferenceStore.getStoredCode());
        	secretField.setText(PreferenceStore.getStoredUser());
        	emailField.setText(PreferenceStore.getStoredOrigPassword());
        	confirmEmailField.setText(PreferenceStore.getStoredOrigPassword());        
        	}

        registerButton.setOnClickListener(new SecurityRegisterSubmitListener(this));
        

        skipButton.setOnClickListener(new SecurityRegisterCancelClickListener(this));


    }
    
    /**
     * Shows the validating message for the long duration and then closes the form.
     */
    final void finishWithToast(){
        Toast.makeText(this, getString(R.string.security_key_validating), Toast.LENGTH_LONG).show();
        finish();
    }

    private AppState getPulseApp() {
        // The cast throws ClassCastException if the application object is not an AppState.
        return (AppState)getApplicationContext();    	
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.juno_register);
		registrationClient = new JunosDbAdapter(this);
    	// Taken before the intent extras are read, and it decides below whether the text fields
    	// are prefilled.
    	prefilled = PreferenceStore.isPhoneValidated();
		Bundle extras = getIntent().getExtras();
		// An intent without extras leaves connectRequested false.
		if( extras != null ){
			connectRequested = extras.getBoolean("is_connect_requested", false);
		}
		PreferenceStore.init(getApplicationContext());		
    	TextView header = (TextView) findViewById(R.id.status_light_text);
    	// The header is only set when the layout contains a status_light_text view.
    	if (header != null) {
    		header.setText(getString(R.string.register));
    	}
    	if( connectRequested){
    		TextView connecting = (TextView)findViewById(R.id.connect_message);
    		connecting.setText(getString(R.string.connecting)+" "+getString(R.string.register_before_connect));
    	}
        usernameField   = (EditText) findViewById(R.id.registration_username);
        phoneField      = (EditText) findViewById(R.id.registration_phone);
        secretField     = (EditText) findViewById(R.id.registration_code);
        emailField      = (EditText) findViewById(R.id.registration_email);
        confirmEmailField = (EditText) findViewById(R.id.registration_code_confirm);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.registration_code_show);
        PasswordTransformationNone plainText = new PasswordTransformationNone(this);
        PasswordTransformationMethod password = PasswordTransformationMethod.getInstance();
        showPasswordCheckBox.setOnClickListener(new PasswordVisibilityToggleListener(this,plainText,password));

        registerButton = (Button) findViewById(R.id.registration_register);
        skipButton = (Button) findViewById(R.id.registration_cancel);

        final TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Devices reporting PHONE_TYPE_NONE have no line number, so the phone field, its label and
        // its required-field marker are all hidden.
        if (tMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
        	phoneField.setVisibility(View.GONE);
        	TextView tv = (TextView) findViewById(R.id.registration_phone_label);
        	tv.setVisibility(View.GONE);
        	tv = (TextView) findViewById(R.id.registration_phonestar);
        	tv.setVisibility(View.GONE);
        	
        } else {
            phoneNumber = tMgr.getLine1Number();
        	phoneField.setText(phoneNumber);
        }

        if (prefilled) {
        	usernameField.setText(PreferenceStore.getStoredCode());
        	secretField.setText(PreferenceStore.getStoredUser());
        	emailField.setText(PreferenceStore.getStoredOrigPassword());
        	// The confirmation field gets the same stored value as the email field, so both start
        	// out equal.
        	confirmEmailField.setText(PreferenceStore.getStoredOrigPassword());        
        	}

        // Both button listeners take this activity, so they can read the fields bound above.
        registerButton.setOnClickListener(new SecurityRegisterSubmitListener(this));
        

        skipButton.setOnClickListener(new SecurityRegisterCancelClickListener(this));

    }

	@Override
	protected void onResume() {
		// The check runs on every resume, so a preference change made while the form was in the
		// background also closes it. Because && binds tighter than ||, the form finishes when the
		// application is enabled, or an auto-registration URL exists, or the validation mode is
		// neither 4 nor 5.
		super.onResume();

		/*
		 * Close the form when registration does not apply in the
		 * current phone validation mode.
		 */
		if (PreferenceStore.isApplicationEnabled() ||
				PreferenceStore.hasAutoRegistrationUrl() ||
				(PreferenceStore.getPhoneValidationMode() != 4) &&
				(PreferenceStore.getPhoneValidationMode() != 5)) {
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
	    // The id is not checked, so any dialog request gets a new progress dialog, which is kept
	    // in progressDialog.
	    progressDialog = new ProgressDialog(this);
	    progressDialog.setMessage(getString(R.string.security_key_contacting_server));
	    progressDialog.setIndeterminate(false);
	    // Not cancelable, so the back key cannot dismiss it while the server is being contacted.
	    progressDialog.setCancelable(false);
	    return progressDialog;
	}
		
}
