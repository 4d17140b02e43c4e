package net.jalnero.junos.pulse.android.ui;

import net.jalnero.junos.pulse.android.R;

/**
 * Blocks repeated sign-in taps while connecting. ShowErrorTask makes the button clickable again.
 */
final class DisableButtonTask implements Runnable
{
	private SignInActivity activity;
	
	DisableButtonTask(SignInActivity si)
	{
		activity = si;
	}
	
	@Override
	public final void run()
	{
		// Disable the SIGN IN button
		activity.profileSpinner.setClickable(false);
		
		// Set the progress dialog text
		activity.showProgressMessage(activity.getString(R.string.connecting));
	}
}
