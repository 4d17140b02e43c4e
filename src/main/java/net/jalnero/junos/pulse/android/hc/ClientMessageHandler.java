/*
 * Receives the client's messages on the service's handler thread and acts on them by code. A
 * register request stores the reply messenger and the URL, parameters and user agent from the
 * attached Intent, then starts the host checker and runs the handshake on a new thread. An
 * unregister request finishes the handshake and drops the results. A stop request sends stop on a
 * thread and stops the service.
 */
package net.jalnero.junos.pulse.android.hc;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import net.jalnero.junos.pulse.android.core.FileLogger;

final class ClientMessageHandler extends Handler {
	final HCService service;

	ClientMessageHandler(HCService hcService) {
		this.service = hcService;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// Only the first registration is taken: while clientMessenger is set, later requests are
		// logged and ignored, until an unregister made while the checker runs clears it.
		case 1:

			if (this.service.clientMessenger != null) {
				FileLogger.debug("Got second request for HC evaluation");
				break;
			}
			this.service.clientMessenger = msg.replyTo;
			Intent intent = (Intent) msg.obj;
			this.service.url = intent.getStringExtra("URL");
			this.service.params = intent.getStringExtra("PARAMS");
			this.service.userAgent=intent.getStringExtra("User-Agent");
			this.service.startHcThread();
			// The handshake sends over a socket and waits for the reply, so it runs off the
			// handler thread; it reads the url set above.
			Thread handshakeTask = new Thread(new HandshakeTask(this));
			handshakeTask.start();
			FileLogger.debug("Handled MSG_REGISTER_CLIENT");
			break;
		case 2:
			if (HCService.running) {
				this.service.sendCommand("FinishHS");
				this.service.clientMessenger = null;
			}
			this.service.handshakeResults = null;
			FileLogger.debug("Handled MSG_UNREGISTER_CLIENT");

			break;

		// Code 3 is the result message HandshakeTask sends to the client; receiving it here does
		// nothing.
		case 3:
			break;
		case 4:
			new Thread(new StopCommandTask(this)).start();
			this.service.stopSelf();
			break;

		default:
			super.handleMessage(msg);
		}
	}

}
