/*
 * This thread clears the CacheManager cache first, and only then runs command 21 on the service.
 */
package net.jalnero.junos.pulse.android.service;

import net.jalnero.junos.pulse.android.vcard.CacheManager;

final class RemoteStartThread extends Thread 
{
	private RemoteService service;
	
	RemoteStartThread(RemoteService service)
	{
		this.service = service;
	}
	
	@Override
	public final void run()
	{
		CacheManager.getInstance(this.service).clear();
		this.service.runSoapCommand(21);
	}
}
