/*
 * Backup service callback that forwards status text to the progress screen's handler. When the
 * backup finishes, it shows a toast, unregisters itself from the service and closes the screen.
 */
package net.jalnero.junos.pulse.android.ui;

import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Toast;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.aidl.BackupCallbackStub;

final class BackupServiceCallback extends BackupCallbackStub {

	private BackupProgress progress;

	BackupServiceCallback(BackupProgress progress) {
		this.progress = progress;
	}

	@Override
	public final void onFinished(Bundle result) throws RemoteException {
		String text = result.getString("message");
		boolean error = result.getBoolean("err");

		// With no server message, the err flag picks the fallback text: true gives the network
		// error text and false the server error text.
		if (text == null) {
			if (error)
				text = progress.getString(R.string.network_error);
			else
				text = progress.getString(R.string.server_error);
		}

		Toast.makeText(progress, text, Toast.LENGTH_LONG).show();
		progress.remoteService.unregisterBackupCallback(this);
		progress.finish();

	}

	@Override
	public final void onStatus(Bundle result) {
		String text = result.getString("message");
		// A status bundle without a message is dropped. Otherwise the status code becomes the
		// message's what and the text its obj.
		if (text != null)
			progress.handler.sendMessage(progress.handler.obtainMessage(result.getInt("status"), text));
	}
}
