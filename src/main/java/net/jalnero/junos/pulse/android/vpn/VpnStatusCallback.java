/*
 * Binder callback that VpnServiceConnection registers with the VPN service; when the service
 * reports a session end, it logs out the SessionManager held by AppState, if there is one.
 */
package net.jalnero.junos.pulse.android.vpn;

import net.jalnero.junos.pulse.android.AppState;
import net.jalnero.junos.pulse.android.session.SessionManager;
import net.jalnero.junos.pulse.android.vpnservice.IVpnInterfaceCallback$Stub;

final class VpnStatusCallback extends IVpnInterfaceCallback$Stub
{
  private VpnServiceConnection outer;

  VpnStatusCallback(VpnServiceConnection vpnServiceConnection)
  {
    outer = vpnServiceConnection;
  }

  @Override
  public final void vpnSessionEnded(int endReason)
  {
    SessionManager sm = ((AppState) outer.context).getSession();
    if (sm != null)
      sm.logout();
  }
}
