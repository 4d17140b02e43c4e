/*
 * Starts the host checker through HttpNar on the thread HCService.startHcThread creates. It first
 * deletes the old port file, so the service's wait for that file does not find the previous one.
 * It then passes fixed name/value arguments that include the service's current locale.
 */
package net.jalnero.junos.pulse.android.hc;

import net.jalnero.hostchecker.nar.http.HttpNar;
import net.jalnero.junos.pulse.android.core.FileLogger;

final class NarStartTask implements Runnable {
	private HCService hcService;

	NarStartTask(HCService s) {
		this.hcService = s;
	}

	public final void run() {
		try {
			this.hcService.getApplicationContext().deleteFile("narport.txt");
		} catch (Exception e) {
			FileLogger.debug("Exception in deleting file");
		}
		// The arguments alternate name and value.
		String[] negArg = { "ProductName", "Neoteris_Host_Checker", "ivehost",
				"Dummy", "locale", hcService.locale, "postRetries", "5",
				"log_level", "1", "Parameter0",
				"interval=2;process_timeout=0;failurl=;cert_md5=d9c;hashkey=46d1;id=01a;logging=0",
				"user_agent", "JunosPulse", "home_dir", "$HOME" };
		HttpNar.context = this.hcService.getApplicationContext();
		FileLogger.debug("HttpNAr will start");
		HttpNar.start(negArg);
	}
}
