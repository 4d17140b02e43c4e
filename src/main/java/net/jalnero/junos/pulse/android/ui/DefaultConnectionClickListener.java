/*
 * Makes the profile being edited the active connection. It looks the profile up by the activity's
 * profileId, records a status entry naming it, sets it active and closes the screen.
 */
package net.jalnero.junos.pulse.android.ui;

import android.view.View;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.error.ErrorUtils;

final class DefaultConnectionClickListener implements View.OnClickListener {

	private CreateProfileActivity activity;
	
	DefaultConnectionClickListener(CreateProfileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
        // The status line is written first, naming the same profile that is made active on the
        // next line.
        ErrorUtils.saveStatus("Default connection selected: "
                + ((JunosApplication)this.activity.getApplicationContext()).findProfile(this.activity.profileId).getProfileName(), 0,
                        this.activity, ((JunosApplication)this.activity.getApplicationContext()));
		((JunosApplication)this.activity.getApplicationContext()).setActiveProfile(this.activity.profileId);
		this.activity.finish();
	}

}
