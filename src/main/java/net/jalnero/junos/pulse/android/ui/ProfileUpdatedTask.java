package net.jalnero.junos.pulse.android.ui;

import android.view.View;

import net.jalnero.junos.pulse.android.R;

/**
 * Shows the finished profile update: reloaded list, done text, hidden progress bar and the
 * activated icon.
 */
final class ProfileUpdatedTask implements Runnable
{
	private ProfileActivity activity;

	ProfileUpdatedTask(ProfileActivity pa)
	{
		activity = pa;
	}

	@Override
	public final void run()
	{
		activity.refreshProfiles();
		activity.titleView.setText(activity.getResources().getString(R.string.profileProgressUpdated));
		activity.progressView.setVisibility(View.GONE);
		activity.iconView.setImageResource(R.drawable.ic_activated);
	}
}
