/*
 * Click listener that closes the registration screen without sending anything to the service.
 */
package net.jalnero.junos.pulse.android.ui;

import android.view.View;

final class SecurityRegisterCancelClickListener implements View.OnClickListener {

	private SecurityRegisterActivity activity;

	SecurityRegisterCancelClickListener(SecurityRegisterActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.finish();

	}
}
