/*
 * A plain Service that creates the shared VpnService in onCreate and passes every bind to it.
 * Start commands are only logged, and 0 is returned.
 */
package net.jalnero.junos.pulse.android.vpnservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import net.jalnero.junos.pulse.android.core.FileLogger;

public class VpnServiceLegacy extends Service {
	private net.jalnero.junos.pulse.android.vpnservice.VpnService m_impl = null;
	private String TAG = "vpnservicelegacy";

	@Override
	public IBinder onBind(Intent intent) {
        FileLogger.debug("client Bound");
		return 
			m_impl.onBind(intent);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		m_impl = new net.jalnero.junos.pulse.android.vpnservice.VpnService();
		m_impl.onCreate(getApplicationContext(), this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		FileLogger.debug("onStartCommand " + flags + startId + intent);		
		return 0;
	}
}
