package net.jalnero.junos.pulse.android.ui;

import android.os.RemoteException;

import net.jalnero.junos.pulse.android.aidl.ResultCallback;

final class SecurityRegisterCallback extends ResultCallback {

	private SecurityRegisterSubmitListener owner;
	//pass in a bool to define whether we are handling an error or success condition.
	private boolean showError;
	
	SecurityRegisterCallback(SecurityRegisterSubmitListener owner,
			                 boolean showError) {
		this.owner = owner;
		this.showError = showError;
	}
	
	/**
	 * Message 7 goes out for the result of a phone validation (showError) started while a
	 * registration is pending. Every other result goes out as 6.
	 */
	@Override
	public final void onResult(String info) throws RemoteException {

    		// If there were errors show them
    		if(this.showError && SecurityRegisterActivity.registrationPending) 
    		    this.owner.activity.registerHandler.sendMessage(
    		    this.owner.activity.registerHandler.obtainMessage(7, info));
    		else
        		this.owner.activity.registerHandler.sendMessage
        		(this.owner.activity.registerHandler.obtainMessage(6, info)); 
        	
    		
    		// Unregisters after the first result, so each callback reports only once.
    		this.owner.activity.remoteService.unregisterValidationCallback(this);
    	}
}
