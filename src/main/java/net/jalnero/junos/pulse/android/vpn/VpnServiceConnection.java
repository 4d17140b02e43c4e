/*
 * Client side of the binding to the VPN service: it starts and binds the service, keeps the
 * IVpnInterface it receives, and forwards calls to it, returning 0, false or a default state text
 * when unbound or when a remote call throws. connect stores the credentials and, when not yet
 * bound, binds first and sets reconnectPending so onServiceConnected repeats the connect.
 * onServiceConnected also registers a VpnStatusCallback and fires the ConnectCallback. When the
 * service drops, onServiceDisconnected rebinds and reconnects if the app still reports a connected
 * state. The context must be an AppState, since several methods cast it.
 */
package net.jalnero.junos.pulse.android.vpn;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import net.jalnero.junos.pulse.android.AppState;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.vpnservice.IVpnInterface;
import net.jalnero.junos.pulse.android.vpnservice.IVpnInterface$Stub;
import net.jalnero.junos.pulse.android.vpnservice.IVpnInterfaceCallback;

public final class VpnServiceConnection implements ServiceConnection
{
  Context context;
  /**
   * Null until onServiceConnected and again after onServiceDisconnected; isBound and each
   * remote-call wrapper test it first.
   */
  private IVpnInterface vpnInterface;
  private VpnServiceConnection connection;

  /**
   * Cleared after it fires in onServiceConnected, so one binding notifies it only once from there.
   */
  private ConnectCallback listener;

  /**
   * Kept so a connect issued before binding, or after the service restarts, can be replayed with
   * the same values.
   */
  private String username;
  private String password;
  private String realm;
  /**
   * Created once per connection object and registered with each newly bound service.
   */
  private IVpnInterfaceCallback callback = new VpnStatusCallback(this);

  /**
   * Set to 1 when connect had to bind first; onServiceConnected replays connect and resets it, but
   * only if username and password are non-null.
   */
  private int reconnectPending = 0;

  private AppState getVpnService()
  {
    return (AppState) context;
  }

  private void disconnectService()
  {
    final Intent intent = new Intent();
    intent.setClassName(context, "net.jalnero.junos.pulse.android.vpnservice.VpnServiceIcs");
    context.unbindService(connection);
    context.stopService(intent);
  }

  public VpnServiceConnection(Context context)
  {
    this.context = context;
  }

  public final int stopVpn()
  {
    int status = 0;
    if (vpnInterface != null)
    {
      try
      {
        status = vpnInterface.stopVpn();
      } catch (RemoteException e)
      {
        FileLogger.debug("unable to stop vpn"
            + e.toString());
      }
    }
    return status;
  }

  /**
   * Returns 0 when it only starts binding; the service's result then comes from the replayed
   * connect and is not returned to this caller.
   */
  public final int connect(String user, String pass, String r)
  {
    int status = 0;
    username = user;
    password = pass;
    realm = r;
    if (vpnInterface == null)
    {
      bind(listener);
      reconnectPending = 1;
    }
    else
    {
      try
      {
        status = vpnInterface.startVpn(username, password, realm);
      } catch (RemoteException e)
      {
        FileLogger.debug("unable to start vpn"
            + e.toString());
      }
    }

    return status;
  }

  public final void bind(ConnectCallback listener)
  {
    this.listener = listener;
    final Intent intent = new Intent();
    // API level 14 and up bind the VpnServiceIcs class, older levels VpnServiceLegacy.
    if (Build.VERSION.SDK_INT >= 14)
      intent.setClassName(context, "net.jalnero.junos.pulse.android.vpnservice.VpnServiceIcs");
    else
      intent.setClassName(context, "net.jalnero.junos.pulse.android.vpnservice.VpnServiceLegacy");
    // startService keeps the service running apart from the binding, and bindService with
    // BIND_AUTO_CREATE delivers the binder later through onServiceConnected.
    context.startService(intent);
    context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    // When already bound the listener is called at once, so it must be non-null in that case.
    if (vpnInterface != null)
      this.listener.onConnected();

  }

  /**
   * Asks the service to disconnect with a delay of 0; nothing happens while unbound.
   */
  public final void delayedDisconnect()
  {
    FileLogger.debugLog("delayedDisconnect " + vpnInterface);
    if (vpnInterface != null)
    {
      try
      {
        vpnInterface.delayedDisconnect(0);
      } catch (RemoteException e)
      {
        FileLogger.debug("unable to disconnect vpn"
            + e.toString());
      }
    }
  }

  public final int getRx()
  {
    int rx = 0;
    if (vpnInterface != null)
    {
      try
      {
        rx = vpnInterface.getRx();
      } catch (RemoteException e)
      {
        FileLogger.debug("unable to get Rx value"
            + e.toString());
      }
    }
    return rx;
  }

  public final int getTx()
  {
    int tx = 0;
    if (vpnInterface != null)
    {
      try
      {
        tx = vpnInterface.getTx();
      } catch (RemoteException e)
      {
        FileLogger.debug("unable to get Tx value"
            + e.toString());
      }
    }
    return tx;
  }

  public final int getIpAddr()
  {
    int ip = 0;
    if (vpnInterface != null)
    {
      try
      {
        ip = vpnInterface.getIpAddr();
      } catch (RemoteException e)
      {
        FileLogger.debug("unable to get Tx value"
            + e.toString());
      }
    }
    return ip;
  }

  public final long getStartTime()
  {
    long t = 0;
    if (vpnInterface != null)
    {
      try
      {
        t = vpnInterface.getStartTime();
      } catch (RemoteException e)
      {
        FileLogger.debug("unable to get start time"
            + e.toString());
      }
    }
    return t;

  }

  public final boolean isVpnCapable()
  {
    boolean state = false;
    if (vpnInterface != null)
    {
      try
      {
        state = vpnInterface.isVpnCapable();
      } catch (RemoteException e)
      {
        FileLogger
            .debug("unable to find if device is capable of VPN" + e.toString());
      }
    }
    return state;

  }

  public final String getStateText()
  {
    // State 7 is passed to getStatusText when unbound; when the remote call throws, the literal
    // Disconnected is returned instead of a looked-up text.
    int state = 7;
    String stateName = null;
    if (vpnInterface == null)
      stateName = ((AppState) context).getStatusText(state);
    else
    {
      try
      {
        state = vpnInterface.getState();
        stateName = ((AppState) context).getStatusText(state);
      } catch (RemoteException e)
      {
        FileLogger.debug("unable to get vpn state"
            + e.toString());
        stateName = new String("Disconnected");
      }
    }
    return stateName;
  }

  public final boolean isBound()
  {
    return (vpnInterface != null);
  }

  @Override
  public final void onServiceConnected(ComponentName className,
      IBinder remoteService)
  {
    // asInterface returns the service object itself when it lives in this process, otherwise a
    // binder proxy.
    vpnInterface = IVpnInterface$Stub.asInterface(remoteService);
    FileLogger.debug("Service Connected");

    try
    {
      // A failed registration is only logged; the rest of the binding setup still runs.
      vpnInterface.registerCallback(callback);
    } catch (RemoteException e)
    {
      FileLogger.debug("Unable to register vpnstatus callback");
      //Eat the exception
    }

    if (listener != null)
    {
      listener.onConnected();
      listener = null;
    }

    // Replays a connect requested before the binding existed; vpnInterface is now set, so connect
    // calls startVpn directly.
    if (reconnectPending != 0)
    {
      if (username != null && password != null)
      {
        connect(username, password, realm);
        reconnectPending = 0;
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName className)
  {
    // Cleared before bind(null) so that bind skips its immediate listener call, which would
    // dereference the null listener.
    vpnInterface = null;
    FileLogger.debug("Service DisConnected, restarting");
    reconnectPending = 0;
    bind(null);
    // If the app still reports connected, connect finds no interface, binds again and sets
    // reconnectPending, so the stored credentials are sent once the new binding arrives.
    if (((AppState) context).getConnectionState().isConnected())
      connect(username, password, realm);
  }

}
