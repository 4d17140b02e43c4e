/*
 * Dialog button handler that finishes SignInActivity; unlike DismissAndFinishListener, it does not
 * call dismiss on the dialog first.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener
{
	private SignInActivity activity;
	
	FinishOnClickListener(SignInActivity si)
	{
		activity = si;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int i)
	{
		activity.finish();
	}
}
