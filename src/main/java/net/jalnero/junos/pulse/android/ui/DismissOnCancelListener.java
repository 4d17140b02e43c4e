/*
 * When a SignInActivity dialog is cancelled, this handler dismisses it and does nothing else.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener
{
	private SignInActivity activity;
	
	DismissOnCancelListener(SignInActivity si)
	{
		activity = si;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		dialog.dismiss();
	}
}
