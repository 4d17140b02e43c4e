/*
 * Stand-in for the native VPN tunnel engine behind VpnServiceIcs and VpnServiceLegacy (the real
 * engine is a native library that is not available). It runs the engine's side of IVpnInterface
 * without a gateway tunnel (the session cookie and certificate hash given to startVpn go unused):
 * startVpn moves the state from opening to connecting to connected, gives
 * the platform interface (VpnServiceIcs hooks) a fixed tunnel address, DNS server, route and MTU,
 * keeps the start time and the assigned address, broadcasts each state (action R.string.s15, extra
 * "STATE") and tells the registered callbacks when the session ends. It sends no packets anywhere and
 * reads none from the tunnel, so rx and tx stay 0.
 */
package net.jalnero.junos.pulse.android.vpnservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.FileLogger;

/**
 * State codes are the indexes of AppState.getStatusText: 0 opening the session, 1 connecting,
 * 4 reconnecting, 5 connected, 7 closed.
 */
public class VpnService extends IVpnInterface$Stub {

	static final int STATE_OPENING = 0;
	static final int STATE_CONNECTING = 1;
	static final int STATE_RECONNECTING = 4;
	static final int STATE_CONNECTED = 5;
	static final int STATE_CLOSED = 7;

	// Fixed tunnel values of the stand-in, little-endian as the VpnServiceIcs hooks read them:
	// address 10.10.0.2/32, DNS 10.10.0.1, route 10.10.0.0/24.
	private static final int TUNNEL_IP = ipLe(10, 10, 0, 2);
	private static final int TUNNEL_PREFIX = 32;
	private static final int TUNNEL_DNS = ipLe(10, 10, 0, 1);
	private static final int TUNNEL_NET = ipLe(10, 10, 0, 0);
	private static final int TUNNEL_NET_PREFIX = 24;
	private static final int TUNNEL_MTU = 1400;

	private Context m_ctx;
	private VpnServiceIcs m_ics;
	private Handler m_handler;
	private final RemoteCallbackList<IVpnInterfaceCallback> m_callbacks = new RemoteCallbackList<IVpnInterfaceCallback>();

	private int m_state = STATE_CLOSED;
	private String m_vpnHost;
	private int m_ipAddr = 0;
	private long m_startTime = 0;
	private int m_rx = 0;
	private int m_tx = 0;
	private int m_fd = 0;
	// Bumped on every start and teardown, so a pending connect step of an older start does nothing.
	private int m_generation = 0;

	public VpnService() {
	}

	private static int ipLe(int a, int b, int c, int d) {
		return a | (b << 8) | (c << 16) | (d << 24);
	}

	public void onCreate(Context ctx, Service host) {
		m_ctx = ctx;
		if (Build.VERSION.SDK_INT >= 14 && host instanceof VpnServiceIcs)
			m_ics = (VpnServiceIcs) host;
		m_handler = new Handler(Looper.getMainLooper());
	}

	public IBinder onBind(Intent intent) {
		return this;
	}

	/** The gateway host of the current session. */
	public synchronized String getHost() {
		return m_vpnHost;
	}

	/** Ends the session: tunnel down, state closed, callbacks told. */
	public void stopVpnImpl() {
		boolean wasActive;
		synchronized (this) {
			wasActive = (m_state != STATE_CLOSED);
			closeTunnel();
			setState(STATE_CLOSED);
		}
		if (wasActive)
			notifySessionEnded(0);
	}

	@Override
	public synchronized int startVpn(String host, String cookie, String certHash) throws RemoteException {
		FileLogger.debug("startVpn host=" + host);
		m_vpnHost = host;
		closeTunnel();
		setState(STATE_OPENING);
		postConnect();
		return 0;
	}

	@Override
	public int stopVpn() throws RemoteException {
		stopVpnImpl();
		return 0;
	}

	@Override
	public synchronized int getRx() throws RemoteException {
		return m_rx;
	}

	@Override
	public synchronized int getTx() throws RemoteException {
		return m_tx;
	}

	@Override
	public synchronized int getState() throws RemoteException {
		return m_state;
	}

	@Override
	public synchronized long getStartTime() throws RemoteException {
		return m_startTime;
	}

	/** High byte first, as AppState.getStatus formats it. */
	@Override
	public synchronized int getIpAddr() throws RemoteException {
		return Integer.reverseBytes(m_ipAddr);
	}

	@Override
	public void registerCallback(IVpnInterfaceCallback cb) throws RemoteException {
		if (cb != null)
			m_callbacks.register(cb);
	}

	@Override
	public void unregisterCallback(IVpnInterfaceCallback cb) throws RemoteException {
		if (cb != null)
			m_callbacks.unregister(cb);
	}

	@Override
	public synchronized void startReconnect(int type, boolean singleAddress) throws RemoteException {
		FileLogger.debug("startReconnect type=" + type + " single=" + singleAddress);
		if (m_state == STATE_CLOSED)
			return;
		closeTunnel();
		setState(STATE_RECONNECTING);
		postConnect();
	}

	@Override
	public boolean isVpnCapable() throws RemoteException {
		if (m_ics != null)
			return true;
		return new File("/dev/tun").exists() || new File("/dev/net/tun").exists();
	}

	@Override
	public int tearDownTunnel() throws RemoteException {
		stopVpnImpl();
		return 0;
	}

	@Override
	public void delayedDisconnect(int delaysecs) throws RemoteException {
		m_handler.postDelayed(new Runnable() {
			public void run() {
				stopVpnImpl();
			}
		}, delaysecs * 1000L);
	}

	@Override
	public void protect(int soc) throws RemoteException {
		if (m_ics != null)
			m_ics.protectSocket(soc);
	}

	private void postConnect() {
		final int generation = ++m_generation;
		m_handler.post(new Runnable() {
			public void run() {
				connectTunnel(generation);
			}
		});
	}

	private synchronized void connectTunnel(int generation) {
		if (generation != m_generation)
			return;
		setState(STATE_CONNECTING);
		if (m_ics != null) {
			m_ics.setVpnIp(TUNNEL_IP, TUNNEL_PREFIX, 4);
			m_ics.addVpnDns(TUNNEL_DNS);
			m_ics.addVpnRoute(TUNNEL_NET, TUNNEL_NET_PREFIX);
			m_ics.setVpnMtu(TUNNEL_MTU);
			int fd = m_ics.establishVpn();
			if (fd > 0)
				m_fd = fd;
			else
				// No platform interface (e.g. not prepared, or a test host): this engine carries no
				// packets, so the session goes on without one.
				FileLogger.debug("VPN up without a tunnel interface");
		}
		m_ipAddr = TUNNEL_IP;
		m_rx = 0;
		m_tx = 0;
		m_startTime = System.currentTimeMillis();
		setState(STATE_CONNECTED);
	}

	private void closeTunnel() {
		m_generation++;
		if (m_fd > 0) {
			try {
				ParcelFileDescriptor.adoptFd(m_fd).close();
			} catch (IOException e) {
				FileLogger.debug("Unable to close tunnel", e);
			}
			m_fd = 0;
		}
		m_ipAddr = 0;
		m_startTime = 0;
	}

	private void setState(int state) {
		m_state = state;
		String text;
		if (state == STATE_CONNECTED)
			text = m_ctx.getString(R.string.vpnConnected);
		else if (state < STATE_CONNECTED)
			text = m_ctx.getString(R.string.vpnConnecting);
		else
			text = m_ctx.getString(R.string.vpnDisconnected);
		Intent intent = new Intent(m_ctx.getString(R.string.s15));
		intent.setPackage(m_ctx.getPackageName());
		intent.putExtra("STATE", text);
		m_ctx.sendBroadcast(intent);
	}

	private void notifySessionEnded(int reason) {
		int n = m_callbacks.beginBroadcast();
		try {
			for (int i = 0; i < n; i++) {
				try {
					m_callbacks.getBroadcastItem(i).vpnSessionEnded(reason);
				} catch (RemoteException e) {
					FileLogger.debug("vpnSessionEnded failed", e);
				}
			}
		} finally {
			m_callbacks.finishBroadcast();
		}
	}
}
