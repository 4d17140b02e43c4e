/*
 * Opens CreateProfileActivity from the profile list, passing a databaseId extra of -1.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.Intent;
import android.view.View;

final class CreateProfileListener implements View.OnClickListener
{
	private ProfileActivity activity;
	
	CreateProfileListener(ProfileActivity pa)
	{
		activity = pa;
	}
	
	@Override
	public final void onClick(View v)
	{
		Intent i = new Intent(activity, CreateProfileActivity.class);
		// The extra is stored as a long, so the receiving activity has to read it with
		// getLongExtra.
		i.putExtra("databaseId", -1L);
		activity.startActivity(i);
	}
}
