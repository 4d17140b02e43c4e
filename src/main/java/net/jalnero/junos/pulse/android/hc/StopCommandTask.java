/*
 * Sends stop to the host checker on its own thread but leaves HCService.running set;
 * ServiceStopTask clears that flag.
 */
package net.jalnero.junos.pulse.android.hc;

final class StopCommandTask implements Runnable {
	StopCommandTask(ClientMessageHandler clientHandler) {
		this.handler = clientHandler;
	}

	private ClientMessageHandler handler;

	public void run() {
		this.handler.service.sendCommand("stop");
	}
}
