/*
 * Handles ValidationStatusActivity's buttons by their Integer tag. Only tag 1 acts: it changes the
 * phone validation mode stored in PreferenceStore and refreshes the activity's status.
 */
package net.jalnero.junos.pulse.android.ui;

import android.view.View;

import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

final class ValidationButtonListener implements View.OnClickListener
{
	private ValidationStatusActivity activity;
	
	ValidationButtonListener(ValidationStatusActivity vsa)
	{
		activity = vsa;
	}
	
	@Override
	public final void onClick(View v)
	{
		int tag = ((Integer)v.getTag()).intValue();
		FileLogger.debug("jordan Test: Button TAG "+String.valueOf(tag));
		
		switch(tag)
		{
			case 1 :
				int newState;
				int phoneState = PreferenceStore.getPhoneValidationMode();
		    
				// Phone validation starts only from states 0, 1, 2 or 3.
				if(phoneState == 0 
						|| phoneState == 2 
						|| phoneState == 1 
						|| phoneState == 3 )
				{
					activity.returnToLaunch();
				}  
	    
				// States 0 and 2 move to 5 and every other state moves to 4; for example, 3
				// becomes 4. For states 0 to 3, returnToLaunch has already run above.
				if (phoneState == 0 
						|| phoneState == 2 )
				{
					newState = 5;
				}
				else
				{
					newState = 4;
				}
		
				PreferenceStore.setEnablePhoneValidation(newState);
				activity.updateStatus();
		
		}//End of switch
	}
}
