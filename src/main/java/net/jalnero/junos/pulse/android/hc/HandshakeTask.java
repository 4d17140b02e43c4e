/*
 * Runs one host-check handshake off the handler thread. It takes the host and port from the
 * service URL, records the default locale's language, sends "start" through HCService.sendCommand
 * and posts the result code, URL and handshake results to the registered client as message 3. A
 * malformed URL is reported to the client as result 2 when one is registered, and only saved as a
 * status otherwise. A failed send to the client is logged and saved as a status.
 */
package net.jalnero.junos.pulse.android.hc;

import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import net.jalnero.junos.pulse.android.AppState;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.error.ErrorUtils;

final class HandshakeTask implements Runnable {
	HandshakeTask(ClientMessageHandler clientHandler) {
		this.handler = clientHandler;
	}

	private ClientMessageHandler handler;

	public void run() {
		try {
			// The host (and port) from the client URL is sent to the host checker as the IC line.
			URL url = new URL(this.handler.service.url);
			this.handler.service.host = url.getAuthority();

			// Android Host Checker code to determine locale
			Locale my_loc = Locale.getDefault();
			// Only the language code is kept, for example "en" for an English locale.
			this.handler.service.locale = my_loc.getLanguage();
			FileLogger.debug("Language determined is "
					+ this.handler.service.locale);

			// Blocks until the handshake returns; the result is one of HCService's codes, 0 to 3.
			int result = this.handler.service.sendCommand("start");
			Intent data = new Intent();
			data.putExtra("URL", this.handler.service.url);
			data.putExtra("Result", result);
			data.putExtra("HandshakeResult",
					this.handler.service.handshakeResults);

			// The messenger is read after the wait because an unregister during the handshake can
			// clear it; in that case no result is sent.
			Messenger messenger = this.handler.service.clientMessenger;
			if (messenger != null) {
				messenger.send(Message.obtain(null,
						3, data));
			}

		} catch (MalformedURLException e) {
			Messenger messenger = this.handler.service.clientMessenger;
			if (messenger != null) {
				Intent data = new Intent();
				// 2 is HCService's RESULT_ERROR.
				data.putExtra("Result", 2);
				try {
					messenger.send(Message.obtain(
							null, 3, data));
				} catch (RemoteException e1) {
					FileLogger.errorLog("client connection has been deleted");
					FileLogger.logException(e1);
					ErrorUtils.saveStatus(
							"HCService: client connection has been deleted", 0,
							this.handler.service.getApplicationContext(),
							(AppState) this.handler.service.getApplicationContext());
				}
			} else {
				ErrorUtils.saveStatus(
						"HCService: Failed in forming URL and connection lost to UI",
						0, this.handler.service.getApplicationContext(),
						(AppState) this.handler.service.getApplicationContext());
			}
		} catch (RemoteException e) {
			FileLogger.errorLog("client connection has been deleted");
			FileLogger.logException(e);
			ErrorUtils.saveStatus("HCService: client connection has been deleted",
					0, this.handler.service.getApplicationContext(),
					(AppState) this.handler.service.getApplicationContext());
		}

	}
}
