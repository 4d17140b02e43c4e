/*
 * Shows the antivirus and security options as checkboxes and spinners, loads their current values
 * from the bound remote service and sends each user change back to it. onCreate only loads the
 * layout; setupViews wires and fills the controls and runs both when the service connects and on
 * every resume, so values are refreshed on return. Each control carries an integer tag, and
 * onClick and onItemSelected switch on that tag to reach the matching handler. Spinner positions
 * turn into hours through timeoutHours, and any RemoteException is turned into a message and saved
 * as a status with code 1 rather than thrown.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.AppState;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.data.JunosDbAdapter;
import net.jalnero.junos.pulse.android.error.ErrorUtils;

/**
 * The Class SecuritySettingsActivity. The representation of security settings
 * view.
 */
public class SecuritySettingsActivity extends RemoteServiceActivity implements
        View.OnClickListener, AdapterView.OnItemSelectedListener
{    
    /** The helper database. */
    private JunosDbAdapter helper;

    /**
     * Hour values for spinner positions, shared by both spinners: position i stands for
     * timeoutHours[i], e.g. position 3 is 12 hours and position 6 is 168. Setup searches it to
     * turn a service value into a position and the handlers index it with the chosen position, so
     * the spinners' entries must follow this order and number no more than nine.
     */
    private final int[] timeoutHours =
        { 0, 1, 4, 12, 24, 48, 168, 336, 672 };
    /**
     * Tags stored on the controls and switched on in onClick and onItemSelected, so they must stay
     * distinct; the fifth checkbox takes 7 because 5 and 6 belong to the spinners.
     */
    private static final int TAG_CHECKBOX_1 = 1;
    private static final int TAG_CHECKBOX_2 = 2;
    private static final int TAG_CHECKBOX_3 = 3;
    private static final int TAG_CHECKBOX_4 = 4;
    private static final int TAG_SPINNER_1 = 5;
    private static final int TAG_SPINNER_2 = 6;
    private static final int TAG_CHECKBOX_5 = 7;
    
    
    /**
     * Runs from onServiceConnected and from onResume, which can come before the service is bound;
     * then isServiceReady is false, so controls are wired and enabled or greyed but no values are
     * read from the service.
     */
    private void setupViews()
    {
    	// In UI mode 2 HomeActivity is started, yet the setup below still runs; onCreate finishes
    	// this activity in the same mode.
    	if(PreferenceStore.getUiMode() == 2)
    	{
    		Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
    		startActivity(intent);
    	}
    	
		setupHeader();
		setupCheckboxOne();
		setupCheckboxTwo();
		setupCheckboxThree();
		setupCheckboxFour();
		setupTimeoutSpinner();
		setupIntervalSpinner();
		setupOptionSeven();
    }
    
    
    
    /**
     * The row holding lockdown_close_os_procs exists only when
     * DeviceReport.hasEnterprisePolicy(234) is true; otherwise the whole row is set to GONE and
     * the checkbox gets no tag or listener.
     */
    private void setupOptionSeven()
    {
    	// Option 7
	     LinearLayout squeezeBox15 = (LinearLayout) findViewById(R.id.squeezeBox15);
	     if(!DeviceReport.hasEnterprisePolicy(234))
	     {
	    	 squeezeBox15.setVisibility(View.GONE);
	     }
	     else
	     {
	    	     	 
			CheckBox checkBox11 = (CheckBox) findViewById(R.id.lockdown_close_os_procs);
			
			checkBox11.setTag(TAG_CHECKBOX_5);
			checkBox11.setClickable(true);
			checkBox11.setOnClickListener(this);
	    	
	        if (isServiceReady() == true)
	        {
	        	try
	            {
					checkBox11.setChecked(remoteService.isCloseOsProcsEnabled());
				}
	            catch (RemoteException e)
	            {
					// As with the other rows, a failure here is saved as a status.
				 	ErrorUtils.saveStatus(ErrorUtils.getErrorMessage(e, R.string.junos_application_exception_toast, 
							SecuritySettingsActivity.this), 1, SecuritySettingsActivity.this,
							(AppState) getApplicationContext());
				}
	        }
	        
	        // check if av protection plus is enabled or not
	        if(PreferenceStore.isVirusguardEnabled()== false)
	        {
	        	// Without Virusguard this row is only greyed; unlike the spinners, its checkbox is
	        	// not disabled.
	        	TextView title = (TextView) findViewById(R.id.lockdown_close_os_procs_title);
	        	title.setTextColor(Color.GRAY);
	        	squeezeBox15.setBackgroundResource(R.color.pulse_gray_scale);
	        }
    	
    	}
    }
    

    		
    /**
     * Sections squeezeBox11 and squeezeBox14 each contain a child with the same squeezeboxTitle
     * id, so each title is looked up inside its own section view rather than from the activity.
     */
    private void setupHeader()
    {
    	TextView securityView = (TextView) findViewById(R.id.activityTitle);
		View sectionMalware = (View) findViewById(R.id.squeezeBox11);
		View sectionDatacard = (View) findViewById(R.id.squeezeBox14);
		TextView malwareTitleview = (TextView) sectionMalware.findViewById(R.id.squeezeboxTitle);
		TextView datacardTitleView = (TextView) sectionDatacard.findViewById(R.id.squeezeboxTitle);
		securityView.setText(getString(R.string.securitySettings));
		securityView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pulse_header, 0, 0, 0);
		malwareTitleview.setText(getString(R.string.virusProtection));
		datacardTitleView.setText(getString(R.string.sdCardProtection));
    }
    
    /**
     * When PreferenceStore.isVgLock() is true the box is disabled and its row greyed, otherwise it
     * is enabled; then, if the service is bound, its checked state comes from isScanFile().
     * setupCheckboxTwo, Three and Four follow the same pattern with their own ids and service
     * getters.
     */
    private void setupCheckboxOne()
    {
    	// Option 1
		CheckBox checkBox1 = (CheckBox) findViewById(R.id.scanOnInstall);			   
		checkBox1.setTag(TAG_CHECKBOX_1);
		checkBox1.setClickable(true);
		checkBox1.setOnClickListener(this);
		if(PreferenceStore.isVgLock()== true)
		{	
			checkBox1.setEnabled(false);
			LinearLayout scanOnInstallLayout = (LinearLayout) findViewById(R.id.scanOnInstallLayout);
			scanOnInstallLayout.setBackgroundResource(R.color.pulse_gray_scale);
			TextView scanOnInstallText = (TextView) findViewById(R.id.scanOnInstallText);
			scanOnInstallText.setTextColor(Color.GRAY);
		}
		else
		{
			checkBox1.setEnabled(true);
		}	
        if (isServiceReady() == true)
        {
        	try
            {
				checkBox1.setChecked(remoteService.isScanFile());
			}
            catch (RemoteException e)
            {
			 	ErrorUtils.saveStatus(ErrorUtils.getErrorMessage(e, R.string.junos_application_exception_toast, 
							SecuritySettingsActivity.this), 1, SecuritySettingsActivity.this,
							(AppState) getApplicationContext());
			}
        }
    }

    private void setupCheckboxTwo()
    {
    	// option 2		
		CheckBox checkBox2 = (CheckBox) findViewById(R.id.scanOnSDCardInsert);
		checkBox2.setTag(TAG_CHECKBOX_2);
		checkBox2.setClickable(true);
		checkBox2.setOnClickListener(this);
		if(PreferenceStore.isVgLock()== true)
		{
			checkBox2.setEnabled(false);
			LinearLayout scanOnSDCardInsertLayout = (LinearLayout) findViewById(R.id.scanOnSDCardInsertLayout);
			scanOnSDCardInsertLayout.setBackgroundResource(R.color.pulse_gray_scale);
			TextView scanOnSDCardInsertText = (TextView) findViewById(R.id.scanOnSDCardInsertText);
			scanOnSDCardInsertText.setTextColor(Color.GRAY);
		}
		else
		{
			checkBox2.setEnabled(true);
		}
        if (isServiceReady() == true)
        {
        	try
            {
				checkBox2.setChecked(remoteService.isScanCard());
			}
            catch (RemoteException e)
            {
			 	ErrorUtils.saveStatus(ErrorUtils.getErrorMessage(e, R.string.junos_application_exception_toast, 
							SecuritySettingsActivity.this), 1, SecuritySettingsActivity.this,
							(AppState) getApplicationContext());
			}
        }
    }

    private void setupCheckboxThree()
    {
    	// option 3
		CheckBox checkBox3 = (CheckBox) findViewById(R.id.onWifiConn);
		checkBox3.setTag(TAG_CHECKBOX_3);
		checkBox3.setClickable(true);
		checkBox3.setOnClickListener(this);
		if(PreferenceStore.isVgLock()== true)
		{
			checkBox3.setEnabled(false);
			LinearLayout onWifiConnLayout = (LinearLayout) findViewById(R.id.onWifiConnLayout);
			onWifiConnLayout.setBackgroundResource(R.color.pulse_gray_scale);
			TextView onWifiConnText = (TextView) findViewById(R.id.onWifiConnText);
			onWifiConnText.setTextColor(Color.GRAY);
		}
		else
		{
			checkBox3.setEnabled(true);
		}
        if (isServiceReady() == true)
        {
        	try
            {
				checkBox3.setChecked(remoteService.isScanOnWifiEnabled());
			}
            catch (RemoteException e)
            {
			 	ErrorUtils.saveStatus(ErrorUtils.getErrorMessage(e, R.string.junos_application_exception_toast, 
							SecuritySettingsActivity.this), 1, SecuritySettingsActivity.this,
							(AppState) getApplicationContext());
			}
        }
    }
    
    private void setupCheckboxFour()
    {
    	// option 4
		CheckBox checkBox4 = (CheckBox) findViewById(R.id.backgroundVirusScan);
		checkBox4.setTag(TAG_CHECKBOX_4);
		checkBox4.setClickable(true);
		checkBox4.setOnClickListener(this);
		if(PreferenceStore.isVgLock()== true)
		{
			checkBox4.setEnabled(false);
			LinearLayout backgroundVirusScanLayout = (LinearLayout) findViewById(R.id.backgroundVirusScanLayout);
			backgroundVirusScanLayout.setBackgroundResource(R.color.pulse_gray_scale);
			TextView backgroundVirusScanText = (TextView) findViewById(R.id.backgroundVirusScanText);
			backgroundVirusScanText.setTextColor(Color.GRAY);
		}
		else
		{
			checkBox4.setEnabled(true);
		}
        if (isServiceReady() == true)
        {
        	try
            {
				checkBox4.setChecked(remoteService.isAutoMalware());
			}
            catch (RemoteException e)
            {
			 	ErrorUtils.saveStatus(ErrorUtils.getErrorMessage(e, R.string.junos_application_exception_toast, 
							SecuritySettingsActivity.this), 1, SecuritySettingsActivity.this,
							(AppState) getApplicationContext());
			}
        }
    }
    
    /**
     * Disabled and greyed when Virusguard is off. The hours from getScanPeriod() are matched
     * against timeoutHours and the first equal index is selected, e.g. 48 selects position 5; a
     * value not in the table, such as 6, leaves the current selection unchanged.
     */
    private void setupTimeoutSpinner()
    {
    	// setup spinner 1
		Spinner spinnerOne = (Spinner) findViewById(R.id.scanAfterInactiveFor);
		spinnerOne.setTag(TAG_SPINNER_1);
		spinnerOne.setClickable(true);
		// The listener is registered before setSelection below, so a selection made during setup
		// can reach onItemSelected and be written back to the service.
		spinnerOne.setOnItemSelectedListener(this);
		if(PreferenceStore.isVirusguardEnabled()== false)
		{
			LinearLayout scanAfterInactiveForLayout = (LinearLayout) findViewById(R.id.scanAfterInactiveForLayout);
			scanAfterInactiveForLayout.setBackgroundResource(R.color.pulse_gray_scale);
			TextView scanAfterInactiveForText = (TextView) findViewById(R.id.scanAfterInactiveForText);
			scanAfterInactiveForText.setTextColor(Color.GRAY);
			spinnerOne.setEnabled(false);
		}
		else
		{
			spinnerOne.setEnabled(true);
		}
        if (isServiceReady() == true)
        {
        	try
            {
				int hours = remoteService.getScanPeriod();
				FileLogger.debug("" + hours);
				boolean found = false;
				for(int i = 0; i < this.timeoutHours.length && !found; i++)
				{
					if(hours == this.timeoutHours[i])
					{
						spinnerOne.setSelection(i);
						found = true;
					}
				}
			}
            catch (RemoteException e)
            {
			 	ErrorUtils.saveStatus(ErrorUtils.getErrorMessage(e, R.string.junos_application_exception_toast, 
							SecuritySettingsActivity.this), 1, SecuritySettingsActivity.this,
							(AppState) getApplicationContext());
			}   
        }
    }
    
    /**
     * Built like the timeout spinner but reading getAutoUpdatePeriod(), and it uses the same
     * timeoutHours table, so both spinners offer the same hour steps.
     */
    private void setupIntervalSpinner()
    {
    	// setup spinner 2
    	Spinner spinnerTwo = (Spinner) findViewById(R.id.updateLocalFingerprintEvery);
		spinnerTwo.setTag(TAG_SPINNER_2);
		spinnerTwo.setClickable(true);
		spinnerTwo.setOnItemSelectedListener(this);
		if(PreferenceStore.isVirusguardEnabled()== false)
		{
			LinearLayout updateLocalFingerprintEveryLayout = (LinearLayout) findViewById(R.id.updateLocalFingerprintEveryLayout);
			updateLocalFingerprintEveryLayout.setBackgroundResource(R.color.pulse_gray_scale);
			TextView updateLocalFingerprintEveryText = (TextView) findViewById(R.id.updateLocalFingerprintEveryText);
			updateLocalFingerprintEveryText.setTextColor(Color.GRAY);
			spinnerTwo.setEnabled(false);
		}
		else
		{
			spinnerTwo.setEnabled(true);
		}
        if (isServiceReady() == true)
        {			
			try
            {
				int interval = remoteService.getAutoUpdatePeriod();
				FileLogger.debug("" + interval);
				boolean found = false;
				for(int i = 0; i < this.timeoutHours.length && !found; i++)
				{
					if(interval == this.timeoutHours[i])
					{
						spinnerTwo.setSelection(i);
						found = true;
					}
				}
			}
            catch (RemoteException e)
            {
			 	ErrorUtils.saveStatus(ErrorUtils.getErrorMessage(e, R.string.junos_application_exception_toast, 
							SecuritySettingsActivity.this), 1, SecuritySettingsActivity.this,
							(AppState) getApplicationContext());
			}   
        }
    }
    
    private AppState getAppContext() 
	{
		return (AppState) getApplicationContext();
	}
    
    /**
     * True only when remoteService is non-null; every service read and write checks this first, so
     * while it is null values are not loaded and user changes are not sent.
     */
    private boolean isServiceReady()
    {
        boolean ready = false;

        if (remoteService != null)
        {
            ready = true;
        }
        else
        {
            FileLogger.debug("Remote service has not been initialized");
        }

        return ready;
    }

    /*
     * (non-Javadoc)
     * 
     * @see RemoteServiceActivity#onServiceConnected()
     */
    @Override
    protected final void onServiceConnected()
    {
        super.onServiceConnected();

        // Filling the views here is what first loads values from the service, since before
        // connection isServiceReady fails.
        setupViews();

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        // The tag is unboxed from Integer, so every view using this listener needs one of the tags
        // set during setup; a tag outside the five cases does nothing.
        int tag = (Integer) v.getTag();
        
    	switch (tag)
    	{
    	
	        // Each case calls its handler and, as in setup, saves a RemoteException as a status
	        // with code 1 instead of propagating it.
	        case TAG_CHECKBOX_1:
	        	try
				{
					checkBox1(v);
				}
		        catch (RemoteException e)
				{
	        		ErrorUtils.saveStatus(ErrorUtils.getErrorMessage(e, R.string.junos_application_exception_toast, 
	            			SecuritySettingsActivity.this), 1, this, 
	            			getAppContext());
	        	}
	        	break;
	        	
	        case TAG_CHECKBOX_2:
	        	try
				{
					checkBox2(v);
				}
		        catch (RemoteException e)
				{
		        	ErrorUtils.saveStatus(ErrorUtils.getErrorMessage(e, R.string.junos_application_exception_toast, 
		        			SecuritySettingsActivity.this), 1, this, 
		        			getAppContext());
	        	}
	        	break;
	        	
	        case TAG_CHECKBOX_3:
	        	try
				{
					checkBox3(v);
				}
		        catch (RemoteException e)
				{
		        	ErrorUtils.saveStatus(ErrorUtils.getErrorMessage(e, R.string.junos_application_exception_toast, 
		        			SecuritySettingsActivity.this), 1, this, 
		        			getAppContext());
	        	}
	        	break;
	        	
	        case TAG_CHECKBOX_4:
	        	try
	        	{
	        		checkBox4(v);
	        	}
	        	catch(RemoteException e)
	        	{
	        		ErrorUtils.saveStatus(ErrorUtils.getErrorMessage(e, R.string.junos_application_exception_toast,
	        				SecuritySettingsActivity.this), 1, this, 
	        				getAppContext());
	        	}
	        	break;
	        case TAG_CHECKBOX_5:
	        	try
	        	{
	        		checkBox5(v);
	        	}
	        	catch(RemoteException e)
	        	{
	        		ErrorUtils.saveStatus(ErrorUtils.getErrorMessage(e, R.string.junos_application_exception_toast,
	        				SecuritySettingsActivity.this), 1, this, 
	        				getAppContext());
	        	}
	        	break;
	         		 	
    	}
    }
    
    /**
     * A CheckBox has already toggled when its click listener runs, so isChecked() is the new
     * value. PreferenceStore.setScanOnInstall() is called before the service write, even if that
     * write then fails.
     */
    private void checkBox1(View v) throws RemoteException
    {
    	CheckBox checkBox1 = (CheckBox) v;
    	
    	if (isServiceReady() == true)
        {
    		PreferenceStore.setScanOnInstall();
    		remoteService.setScanFile(checkBox1.isChecked());
        }	
    }

    /**
     * Same as checkBox1 for the SD-card option, calling PreferenceStore.setSdCardOnInsert() first.
     */
    private void checkBox2(View v) throws RemoteException
    {
    	CheckBox checkBox2 = (CheckBox) v;
    	if (isServiceReady() == true)
        {
    		PreferenceStore.setSdCardOnInsert();
    		remoteService.setScanCard(checkBox2.isChecked());
        }
    }
    
    /**
     * checkBox3, checkBox4 and checkBox5 only send the new state to the service, with no
     * PreferenceStore call.
     */
    private void checkBox3(View v) throws RemoteException
    {
    	CheckBox checkBox3 = (CheckBox) v;
    	if (isServiceReady() == true)
        {
    		remoteService.setScanOnWifi(checkBox3.isChecked());
        }    	
    }
    
    private void checkBox4(View v) throws RemoteException
    {
    	CheckBox checkBox4 = (CheckBox) v;
    	
    	 if (isServiceReady() == true)
         {
    		 remoteService.setAutoMalware(checkBox4.isChecked());
         }
    }
    
    private void checkBox5(View v) throws RemoteException
    {
    	CheckBox checkBox5 = (CheckBox) v;
    	
    	 if (isServiceReady() == true)
         {
    		 remoteService.setCloseOsProcs(checkBox5.isChecked());
         }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // initialise the PreferenceStore
        PreferenceStore.init(getApplicationContext());
        // finish() does not return, so setContentView below still runs in UI mode 2.
        if(PreferenceStore.getUiMode() == 2)
    	{
    		finish();
    	}
        setContentView(R.layout.security_settings);
    }

	@Override
    public void onItemSelected(AdapterView parent, View selectedItemView, int position, long id)
    {
		// Spinner tags are read the same way; the position is passed on and used as a timeoutHours
		// index.
		int tag = (Integer) parent.getTag();
		
		switch (tag)
		{
			case TAG_SPINNER_1:
				try
				{
					spinnerOne(parent,position);
				}
				catch(RemoteException e)
				{
					ErrorUtils.saveStatus(ErrorUtils.getErrorMessage(e, R.string.junos_application_exception_toast, 
							SecuritySettingsActivity.this), 1, SecuritySettingsActivity.this,
							(AppState) getApplicationContext());
				}
				break;

			case TAG_SPINNER_2:
				try
				{
					spinnerTwo(parent,position);
				}
				catch(RemoteException e)
				{
					ErrorUtils.saveStatus(ErrorUtils.getErrorMessage(e, R.string.junos_application_exception_toast, 
							SecuritySettingsActivity.this), 1, SecuritySettingsActivity.this,
							(AppState) getApplicationContext());
				}
				break;

			
		}
    }
	
	/**
	 * Writes only when the chosen hours differ from PreferenceStore.getScanPeriod(), e.g. picking
	 * position 4 (24 hours) while the stored period is 24 sends nothing; on a change
	 * setProfileUpdateSchedule() is called before setScanPeriod.
	 */
	private void spinnerOne(AdapterView parent, int position) throws RemoteException
    {
		if (isServiceReady() == true)
        {
		    if(timeoutHours[position] != PreferenceStore.getScanPeriod())
		    {
				PreferenceStore.setProfileUpdateSchedule();
				remoteService.setScanPeriod(timeoutHours[position]);
		    }
        }
	}
	
	/**
	 * Unlike spinnerOne there is no comparison, so every selection event, including one caused by
	 * setup, sends the period to the service.
	 */
	private void spinnerTwo(AdapterView parent, int position) throws RemoteException
    {
		if (isServiceReady() == true)
        {
			remoteService.setAutoUpdatePeriod(timeoutHours[position]);
        }
	}
	
    /**
     * Nothing to store when the selection is cleared.
     */
    @Override
    public void onNothingSelected(AdapterView parent)
    {

    }
    
    /**
     * With the service not yet bound, only the enabled and greyed states are refreshed here;
     * values load once onServiceConnected runs.
     */
    @Override
	protected void onResume()
    {
    	super.onResume();
    	// when we come back to this activity, make sure we update the states .
    	setupViews();
	}

}
