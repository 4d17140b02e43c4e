/*
 * Reacts to a choice in SignInActivity's profile spinner. A position equal to the profile count,
 * the entry after the last profile, either finishes the activity when there are no profiles or
 * resets the selection and opens ProfileActivity. A real profile starts sign-in: stored
 * certificate credentials are cleared, its name is remembered, progress is shown and its URL is
 * loaded.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import javax.net.ssl.KeyManager;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.data.ProfileRecord;

final class ProfileSpinnerListener implements AdapterView.OnItemSelectedListener
{
	private SignInActivity activity;
	
	ProfileSpinnerListener(SignInActivity si)
	{
		activity = si;
	}
	
	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id)
	{
		// While resumeSession is set, every selection is ignored.
		if (activity.resumeSession)
		{
			return;
		}

		// With an empty profile list, position 0 is that extra entry, so the activity closes.
		if (position == activity.getAppState().getProfiles().size() &&
			position == 0)
		{
			activity.finish();
		}
		else if (position == activity.getAppState().getProfiles().size())
		{
			activity.resetSelection();

			Intent i = new Intent(activity, ProfileActivity.class);
			activity.startActivity(i);
		}
		else
		{
			// Hide the WebView
			activity.webView.setVisibility(View.GONE);

			// Reset the selectionPending flag to indicate that the selection
			// has now been made
			activity.selectionPending = false;

			// Reset the stored credentials
			activity.getAppState().setCertificateAlias((String) null);
			// The null casts pick the overloads taking a String and a KeyManager array.
			activity.getAppState().setKeyManagers((KeyManager[]) null);

			ProfileRecord profile = (ProfileRecord) activity.getAppState().getProfiles().get(position);

			//Remember the last connected gateway
			activity.getAppState().setProfileName(profile.getProfileName());

			activity.hidePasswordDialog();

			// Show the progress dialog
			activity.showSignInProgress(activity.getString(R.string.meter_loading));

			// prepareSignIn runs after the progress dialog is shown and before the URL is loaded.
			activity.prepareSignIn();

			if (!activity.getAppState().isSessionActive())
			{
				activity.getAppState().setSessionActive(false);
			}
			activity.webView.loadUrl(profile.getProfileUrl());
		}
	}
	
	@Override
	public final void onNothingSelected(AdapterView parent)
	{
		// Do nothing
	}
}
