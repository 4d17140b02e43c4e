/*
 * Progress callback for security updates. It forwards finish, progress and result events to the
 * security activity's handler as three distinct message codes, and ignores update messages.
 */
package net.jalnero.junos.pulse.android.ui;

import net.jalnero.junos.pulse.android.aidl.ProgressCallbackStub;

final class SecurityUpdateListener extends ProgressCallbackStub {
	private SecurityActivity activity;

	SecurityUpdateListener(SecurityActivity activity) {
		this.activity = activity;
	}

	
	@Override
	public final void onUpdateFinished(int total, int done){
		// The total and done counts are not passed on; the handler receives only the message code.
		activity.handler.sendMessage(activity.handler.obtainMessage(0xDEADBEF2));
		return;
	}

	
	@Override
	public final void onUpdateProgress(int total, int done){
		activity.handler.sendMessage(activity.handler.obtainMessage(0xDEADBEF1));
		return;
	}

	@Override
	public final void onUpdateMessage(String result){
		return;
	}

	
	@Override
	public final void onUpdateResult(String result){
		activity.handler.sendMessage(activity.handler.obtainMessage(0xDEADBEF3));
		return;
	}

}
