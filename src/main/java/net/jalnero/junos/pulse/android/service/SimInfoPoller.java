/*
 * This poller runs every 5000 ms on validationHandler until SIM and IMSI data can be read. It then
 * handles the SIM change, refreshes the device lock and starts protection in that order, and stops
 * polling.
 */
package net.jalnero.junos.pulse.android.service;

import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.FileLogger;

final class SimInfoPoller implements Runnable {
	private RemoteService service;
	
	SimInfoPoller(RemoteService service)
	{
		this.service = service;
	}

	@Override
	public final void run() {
		if (DeviceReport.checkSimAndImsi(this.service) != null)
		{
			FileLogger.infoLog("Sim Info retrieved. Stopping the Timer");

			// SIM info is available now
			this.service.handleSimChange();
			this.service.refreshDeviceLock();

			this.service.startProtectionServices();
		} else
		{
			this.service.validationHandler.postDelayed(this, 5000);
		}
	}
}
