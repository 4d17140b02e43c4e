/*
 * Relays remote progress events into SignInActivity's messageHandler, so they are handled on that
 * handler's thread. Progress and completion use the what code given at construction, with current
 * and total as arguments; status text uses what 0 and errors use what 2.
 */
package net.jalnero.junos.pulse.android.ui;

import android.os.RemoteException;

import net.jalnero.junos.pulse.android.aidl.ProgressCallbackStub;

 final class ProgressCallback extends ProgressCallbackStub {
	private SignInActivity activity;
	private int messageWhat;
	
	ProgressCallback(SignInActivity si, int what) {
		activity = si;
		messageWhat = what;
	}
	
	@Override
	public void onProgress(int current, int total) {
		activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(messageWhat, current, total));
	}

	@Override
	public void onStatus(String status) {
		// 0: set the progress dialog message
		activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(0, status));
	}

	@Override
	public void onFinished(int current, int total) throws RemoteException {
		activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(messageWhat, current, total));
		// After the final update is posted, the callback removes itself from scanBinder, the
		// interface that ServiceConnectionHandler stores on connection.
		activity.scanBinder.unregisterScanCallback(this); // Unregister
	}

	@Override
	public void onError(String error) {
		// 2: show the error
		activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(2, error));
	}
}
