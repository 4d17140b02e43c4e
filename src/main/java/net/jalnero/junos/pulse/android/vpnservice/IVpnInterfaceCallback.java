package net.jalnero.junos.pulse.android.vpnservice;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The VPN service calls this back on the client when the tunnel session ends.
 */
public interface IVpnInterfaceCallback extends IInterface
{
  public void vpnSessionEnded(int endReason) throws RemoteException;
}
