package net.jalnero.junos.pulse.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by IAMHistoryActivity while it is shown: a new in-app message reloads the list.
 */
final class MessageReceiver extends BroadcastReceiver {
	private IAMHistoryActivity activity;

	MessageReceiver(IAMHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.refreshMessages();
	}
}
