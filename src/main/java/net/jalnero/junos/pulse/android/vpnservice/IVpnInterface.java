/*
 * Binder contract between the app and the VPN service, implemented by subclasses of
 * IVpnInterface$Stub and by IVpnInterface$Stub$Proxy for remote callers.
 */
package net.jalnero.junos.pulse.android.vpnservice;

import android.os.IInterface;
import android.os.RemoteException;

public interface IVpnInterface extends IInterface
{
  /**
   * Returns an int status that VpnServiceConnection.connect passes back to its caller unchanged.
   */
  public int startVpn(String user, String password, String realm) throws RemoteException;

  public int stopVpn() throws RemoteException;

  public int getRx() throws RemoteException;

  public int getTx() throws RemoteException;

  public int getState() throws RemoteException;

  public long getStartTime() throws RemoteException;

  public int getIpAddr() throws RemoteException;

  /**
   * The callback receives vpnSessionEnded from the service; VpnServiceConnection registers one on
   * each new binding.
   */
  public void registerCallback(IVpnInterfaceCallback cb)
      throws RemoteException;

  public void unregisterCallback(IVpnInterfaceCallback cb)
      throws RemoteException;

  public void startReconnect(int type, boolean singleAddress) throws RemoteException;

  public boolean isVpnCapable() throws RemoteException;

  public int tearDownTunnel() throws RemoteException;

  public void delayedDisconnect(int delaysecs) throws RemoteException;
  
  public void protect(int soc) throws RemoteException;
}
