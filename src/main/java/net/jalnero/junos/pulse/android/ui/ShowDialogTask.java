/*
 * Runnable that shows SignInActivity's progress dialog, so it can be posted to the thread that
 * owns the dialog.
 */
package net.jalnero.junos.pulse.android.ui;

final class ShowDialogTask implements Runnable
{
	private SignInActivity activity;
	
	ShowDialogTask(SignInActivity si)
	{
		activity = si;
	}
	
	@Override
	public final void run()
	{
		activity.progressDialog.show();
	}
}
