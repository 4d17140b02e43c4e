/*
 * Sends stop to the host checker, then clears HCService.running so a later startHcThread starts it
 * again.
 */
package net.jalnero.junos.pulse.android.hc;

final class ServiceStopTask implements Runnable {
	ServiceStopTask(HCService service) {
		this.hcService = service;
	}

	private HCService hcService;

	public final void run() {
		this.hcService.sendCommand("stop");
		HCService.running = false;
	}
}
