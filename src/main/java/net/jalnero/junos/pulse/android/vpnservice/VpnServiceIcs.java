/*
 * Wraps the platform VPN service and hands lifecycle events to a shared VpnService object kept in
 * m_impl, which onCreate must set up before any other callback. Tunnel setup follows a fixed
 * order. setVpnIp creates the Builder and adds an address. addVpnDns, addVpnRoute and setVpnMtu
 * then configure that Builder, and do nothing while it is null. establishVpn opens the interface
 * and clears the Builder.
 */
package net.jalnero.junos.pulse.android.vpnservice;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.ui.HomeActivity;

public class VpnServiceIcs extends android.net.VpnService {
	private net.jalnero.junos.pulse.android.vpnservice.VpnService m_impl = null;
	private String TAG = "vpnserviceics";
	private Builder m_vpnBuilder =  null;
	int m_fd = 0;

	public static String intToIp(int i) {
		return   ( i & 0xFF) + "." +
		        ((i >> 8 ) & 0xFF) + "." +
		        ((i >> 16) & 0xFF) + "." +
		        ((i >> 24) & 0xFF );
	}
	public int addVpnDns(int address) {
		if (m_vpnBuilder != null) {
			FileLogger.debug("Set DNS " + address);
			m_vpnBuilder.addDnsServer(intToIp(address));
		}
		return 0;
	}
	/**
	 * The mask is passed to Builder.addRoute as a prefix length, not a dotted netmask.
	 */
	public int addVpnRoute(int address, int mask) {
		if (m_vpnBuilder != null) {
			FileLogger.debug("Add route to " + intToIp(address) +" " + mask);
			m_vpnBuilder.addRoute(intToIp(address), mask);
		}
		return 0;
	}
	/**
	 * Returns 0 when no Builder exists, -1 when establish fails or yields null, and otherwise the
	 * detached descriptor number.
	 */
	public int establishVpn() {
		int ret = 0;
		if (m_vpnBuilder != null) {
			m_vpnBuilder.setSession(m_impl.getHost());
			Intent intent = new Intent(this.getApplicationContext(), HomeActivity.class);
			// The tabId extra is read by HomeActivity when the user opens the configure intent
			// from the system VPN UI.
			intent.putExtra("tabId", 1);
			PendingIntent mConfigureIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			m_vpnBuilder.setConfigureIntent(mConfigureIntent);
			FileLogger.debug("Establish VPN");
			ParcelFileDescriptor pfd = null;
			try {
				pfd = m_vpnBuilder.establish();
			} catch (Exception e) {
				this.getPackageName();
				FileLogger.debug("Unable to establish vpn socket:", e);
			}
			if (pfd == null) {
				FileLogger.errorLog("Unable to establish VPN");
				ret = -1;
			} else {
				// detachFd hands ownership of the descriptor to the caller, so closing the
				// ParcelFileDescriptor later will not close the tunnel.
				m_fd = pfd.detachFd();
				protect(m_fd);
		        // Clearing the Builder means the next setVpnIp starts a fresh configuration
		        // instead of adding to the established one.
		        m_vpnBuilder = null;
				FileLogger.debug("returning fd " + m_fd);
				ret = m_fd;
			}
		}
		return ret;
	}
	@Override
	public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        FileLogger.debug("VpnServiceIcs onBind action=" + action);
        // Binds carrying the platform VPN action go to the base class; every other bind is served
        // by m_impl.
        if ((action != null) && action.equals(SERVICE_INTERFACE))
        	return super.onBind(intent);
        else 
        	return m_impl.onBind(intent);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		m_impl = new net.jalnero.junos.pulse.android.vpnservice.VpnService();
		m_impl.onCreate(getApplicationContext(), this);
	}
	@Override
	public void onRevoke() {
		FileLogger.debug("VpnServiceIcs onRevoke");
		m_impl.stopVpnImpl();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		FileLogger.debug("onStartCommand " + flags + startId + intent);		
		return 0;
	}

	public int protectSocket(int fd) {
		FileLogger.debug("Protect sock " + fd);
		protect(fd);
		return 0;
	}
	/**
	 * mask is a prefix length for Builder.addAddress; this is the only method that creates the
	 * Builder.
	 */
	public int setVpnIp(int addr, int mask, int ver) {
		FileLogger.debug("Set ip " + intToIp(addr) + " metric " + mask);
		if (m_vpnBuilder == null)
			m_vpnBuilder = new Builder();
		m_vpnBuilder.addAddress(intToIp(addr), mask);
		return 0;
	}
	/**
	 * A rejected MTU is only logged, and 0 is returned either way.
	 */
	public int setVpnMtu(int mtu) {
		if (m_vpnBuilder != null) {
			try {
				m_vpnBuilder.setMtu(mtu);
				FileLogger.debug("Set Mtu to " + mtu);
			} catch (IllegalArgumentException iae) {
				FileLogger.debug("setVpnMtu exception mtu=" + mtu + " Exception: " + iae);
			} catch (Exception e) {
				FileLogger.debug("setVpnMtu exception mtu=" + mtu + " Exception: " + e);
			}
		}
		return 0;
	}
}
