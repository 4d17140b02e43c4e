/*
 * Dialog button handler that dismisses the dialog first and then finishes SignInActivity.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.DialogInterface;

final class DismissAndFinishListener implements DialogInterface.OnClickListener
{
	private SignInActivity activity;
	
	DismissAndFinishListener(SignInActivity si)
	{
		activity = si;
	}
	
    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
    	dialog.dismiss();
    	activity.finish();
    }
}
