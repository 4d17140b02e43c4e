/*
 * Handles the cancel button of SignInActivity's loading dialog. While progressMode is 1 it marks
 * the load cancelled, stops and hides the WebView and hides the dialog; in any other mode it only
 * logs.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.DialogInterface;
import android.view.View;

import net.jalnero.junos.pulse.android.core.FileLogger;

final class CancelLoadingListener implements DialogInterface.OnClickListener
{
	private SignInActivity activity;
	
	CancelLoadingListener(SignInActivity si)
	{
		activity = si;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		// 1: cancellable, 2: cancelled
		if (activity.progressMode == 1)
        {
    		// Set the cancelled flag
        	activity.progressMode = 2;
        	
        	// progressMode is already 2 at this point, so a second press of the button only
        	// reaches the logging branch.
        	activity.webView.stopLoading();        	
        	activity.webView.setVisibility(View.GONE);
        	
            // Hide the progress dialog
            activity.progressDialog.hide();
        }
        else
        {
        	FileLogger.debug("Not cancallable as dialogState=" + activity.progressMode);
        }
	}
}
