/*
 * Keeps the activity's remoteService field in step with the connector. On connect it takes the
 * service from the connector and refreshes the activity's state; on disconnect it sets the field
 * to null.
 */
package net.jalnero.junos.pulse.android.ui;

import net.jalnero.junos.pulse.android.service.ServiceCallback;

/**
 * Callback listener from service connector on remote service connect and disconnect.
 *
 */
final class RemoteServiceConnectionListener implements ServiceCallback {
	
	private RemoteServiceActivity activity;

	RemoteServiceConnectionListener(RemoteServiceActivity o) {
		activity = o;
	}

	@Override
	public void onConnect() {
		activity.remoteService = activity.connector.getRemoteService();
		activity.refreshState();
	}

	@Override
	public void onDisconnect() {
		activity.remoteService = null;
	}
	
}
