/*
 * Runnable that switches ProfileActivity's progress area to its no-update state. The title shows
 * profileProgressNoUpdate, the progress view is removed from the layout and the icon becomes a
 * cancel icon.
 */
package net.jalnero.junos.pulse.android.ui;

import android.view.View;

import net.jalnero.junos.pulse.android.R;

final class UpdateProfileViewTask implements Runnable
{
	private ProfileActivity activity;
	
	UpdateProfileViewTask(ProfileActivity pa)
	{
		activity = pa;
	}
	
	@Override
	public final void run()
	{
        // Update the text
        activity.titleView.setText(activity.getResources().getString(R.string.profileProgressNoUpdate));
        activity.progressView.setVisibility(View.GONE);
        activity.iconView.setImageResource(R.drawable.ic_cancel_black);
	}
}
