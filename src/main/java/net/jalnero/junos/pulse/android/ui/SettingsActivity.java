/*
 * Settings menu screen: sets its title once in onCreate, and on every resume re-initialises
 * PreferenceStore and recomputes which buttons are enabled, so changes made on other screens show
 * on return. Each public click method starts one other screen.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

public class SettingsActivity extends Activity {
	private void setTitleText()
	{
		TextView settingsText = (TextView) findViewById(R.id.activityTitle);
    	settingsText.setText(getString(R.string.settings));
    	settingsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pulse_header, 0, 0, 0);
	}

	/**
	 * Security settings are enabled only when the application is enabled; fingerprint update needs
	 * both the application and Virusguard enabled, so a disabled application disables both
	 * buttons.
	 */
	private void updateButtons() 
	{
		Button btnSecurity = (Button) findViewById(R.id.btnSecuritySettings);
    	Button btnUpdateFingerprints = (Button) findViewById(R.id.btnUpdateFingerprints);
    	
    	
    	if(PreferenceStore.isApplicationEnabled() == true)
    	{
    		btnSecurity.setEnabled(true);
    		if(PreferenceStore.isVirusguardEnabled())
    		{
    			btnUpdateFingerprints.setEnabled(true);
    		}
    		else
    		{
    			btnUpdateFingerprints.setEnabled(false);
    		}
    	}
    	else
    	{
    		btnSecurity.setEnabled(false);
    		btnUpdateFingerprints.setEnabled(false);
    	}
	}
	
	/**
	 * Public with a single View argument, the form a layout onClick attribute calls; nothing in
	 * this class calls it.
	 */
	public void onAvClicked(View v) 
	{  
		Intent intent = new Intent(this, SecuritySettingsActivity.class);
		startActivity(intent);   	
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);

        setTitleText();
    }
    
    @Override
	protected void onResume() 
    {
    	super.onResume(); 
    	PreferenceStore.init(getApplicationContext());
    	updateButtons(); 	
	}

	public void onSupportClicked(View v)
    {
    	Intent intent = new Intent(this, SupportInfoActivity.class);
    	startActivity(intent);
    }

	public void onUpdateClicked(View v)
    {
    	Intent intent = new Intent(this, UpdateActivity.class);
    	startActivity(intent);
    }

}
