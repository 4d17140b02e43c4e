/*
 * Runnable that shows a long toast saying a reconnect is being attempted, using the activity of
 * the retry click listener it was given.
 */
package net.jalnero.junos.pulse.android.ui;

import android.widget.Toast;

import net.jalnero.junos.pulse.android.R;

final class ToastRunnable implements Runnable {
	private SignInRetryClickListener owner;
	
	ToastRunnable(SignInRetryClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		Toast.makeText(owner.activity, 
				owner.activity.getString(R.string.trying_to_reconnect), 
				Toast.LENGTH_LONG).show();			
	}

}
