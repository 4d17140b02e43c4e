/*
 * Validates the profile form in edit mode and passes the values to the activity's updateProfile.
 * After trimming, checks run in order: name and user filled, reserved suffix absent unless the
 * screen is view-only, user text normalized into an HTTP URL, name available, and cert and key
 * filled when the save checkbox is on. Any failure shows a toast, possibly marks fields, and
 * leaves the profile untouched.
 */
package net.jalnero.junos.pulse.android.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.R;

final class ProfileUpdateClickListener implements View.OnClickListener {

	private CreateProfileActivity activity;
	private EditText nameField;
	private EditText userField;
	private EditText serverField;
	private EditText domainField;
	private EditText portField;
	private CheckBox saveCheckBox;
	private EditText certField;
	private EditText keyField;
	
	ProfileUpdateClickListener(CreateProfileActivity activity, 
			                 EditText nameField,
			                 EditText userField,
			                 EditText serverField,
			                 EditText domainField,
			                 EditText portField,
			                 CheckBox saveCheckBox,
			                 EditText certField,
			                 EditText keyField) {
		this.activity    = activity;
		this.nameField = nameField;
		this.userField = userField;
		this.serverField = serverField;
		this.domainField = domainField;
		this.portField = portField;
		this.saveCheckBox = saveCheckBox;
		this.certField = certField;
		this.keyField = keyField;
	}
	
	@Override
	public final void onClick(View v) {
		
		// Trimmed, so whitespace-only input such as "   " becomes empty and fails the presence
		// checks.
		String name = nameField.getText()
		                       .toString().trim();
    	String user   = userField.getText()
    	                         .toString().trim();
    	String server = serverField.getText()
    	                           .toString().trim();
    	String domain = domainField.getText()
    	                           .toString().trim();
    	String portNum = portField.getText()
    			                  .toString().trim();
    	
    	// Both stay null when the save checkbox is off, and updateProfile then receives null
    	// paths.
    	String certPath = null;
    	String keyPath  = null;
    	
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(user)) {
        	  //don't allow profile names ending with the reserved suffix.
              if(!this.activity.viewOnly && name.endsWith(this.activity.getString(R.string.reserved_name_suffix))) {
                  String errorString = 
                          this.activity.getString(R.string.emptyNameError, 
                                                  this.activity.
                                                  getString(R.string.reserved_name_suffix));
                  Toast.makeText(this.activity, errorString, Toast.LENGTH_LONG).show();
                  nameField.setError(errorString);
              }  else {
        	  // The URL comes from the user field's text; isHttpUrl on the application object
        	  // decides whether it is accepted.
        	  String url = this.activity.normalizeUrl(user);
        	  if(((JunosApplication)this.activity.getApplicationContext())
        			  .isHttpUrl(url)) {

        		  // isNameAvailable is consulted even when updating, so a name the check reports
        		  // as taken shows same_profile and nothing is updated.
        		  if (this.activity.isNameAvailable(name)) {
        			  if(this.saveCheckBox.isChecked()) {
        				  certPath = certField.getText().toString().trim();
        				  keyPath = keyField.getText().toString().trim();
        				  // Either path missing stops the update; each blank one is flagged
        				  // separately before the return.
        				  if(TextUtils.isEmpty(certPath)
        						  || TextUtils.isEmpty(keyPath))
        				  {
        					  Toast toast = 
        							  Toast.makeText(this.activity, this.activity.getResources()
        									  .getString(R.string.empty_field), Toast.LENGTH_LONG);
        					  toast.show();
        					  if(TextUtils.isEmpty(certPath)) {
        						  certField.setError(this.activity.getString(R.string.cert) + " " +
        							  this.activity.getString(R.string.empty_field_suffix));	
        					  }
        					  if(TextUtils.isEmpty(keyPath)) {
        						  keyField.setError(this.activity.getString(R.string.key) + " " +
        							  this.activity.getString(R.string.empty_field_suffix));	
        					  }	
        					  return;
        				  }
        			  }
        			  // Only reached after all checks; server, domain and port go through as
        			  // trimmed strings without further validation.
        			  this.activity.updateProfile(name, url, server, domain, portNum, certPath, keyPath);
        		  } else {
        			  Toast toast = 
        					  Toast.makeText(this.activity, this.activity.getResources().getString(R.string.same_profile), Toast.LENGTH_LONG);
        			  toast.show();
        		  }						
        	  }  else {
        		  Toast toast = 
        				  Toast.makeText(this.activity, this.activity.getResources().getString(R.string.invalid_url), Toast.LENGTH_LONG);
        		  toast.show();
        	  }
           }
        	}
		else {
			Toast toast = 
					Toast.makeText(this.activity, this.activity.getResources().getString(R.string.empty_field), Toast.LENGTH_LONG);
			toast.show();
			// Name and user are flagged independently, so both can show errors under one toast.
			if(TextUtils.isEmpty(name)) {
				nameField.setError(this.activity.getString(R.string.profile_name) + " " +
					this.activity.getString(R.string.empty_field_suffix));	
			}
			if(TextUtils.isEmpty(user)) {
				userField.setError(this.activity.getString(R.string.username) + " " +
					this.activity.getString(R.string.empty_field_suffix));
			}
		}   
		
	}
}
