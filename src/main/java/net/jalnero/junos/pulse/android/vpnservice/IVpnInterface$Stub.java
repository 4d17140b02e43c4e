/*
 * Service-side base class for IVpnInterface: a Binder whose onTransact decodes incoming parcels,
 * calls the abstract interface methods a concrete subclass implements, and writes their results
 * back. asInterface gives clients either the local object or an IVpnInterface$Stub$Proxy, so
 * callers use the same interface in or out of process. Request layout, reply layout and
 * transaction codes must stay in step with the proxy.
 */
package net.jalnero.junos.pulse.android.vpnservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IVpnInterface$Stub extends Binder implements IVpnInterface
{
  /**
   * This string, also written out as a literal throughout the class, must equal the token the
   * proxy writes, or enforceInterface rejects the call.
   */
  private static final String DESCRIPTOR = "net.jalnero.junos.pulse.android.vpnservice.IVpnInterface";
  /**
   * Codes are FIRST_CALL_TRANSACTION, which is 1, plus an offset, so startVpn is 1 and protect is
   * 14; the onTransact switch uses the literal values 1 to 14 and must be renumbered together with
   * these.
   */
  static final int TRANSACTION_delayedDisconnect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
  static final int TRANSACTION_getIpAddr = (IBinder.FIRST_CALL_TRANSACTION + 6);
  static final int TRANSACTION_getRx = (IBinder.FIRST_CALL_TRANSACTION + 2);
  static final int TRANSACTION_getStartTime = (IBinder.FIRST_CALL_TRANSACTION + 5);
  static final int TRANSACTION_getState = (IBinder.FIRST_CALL_TRANSACTION + 4);
  static final int TRANSACTION_getTx = (IBinder.FIRST_CALL_TRANSACTION + 3);
  static final int TRANSACTION_isVpnCapable = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
  static final int TRANSACTION_protect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
  static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 7);
  static final int TRANSACTION_startReconnect = (IBinder.FIRST_CALL_TRANSACTION + 9);
  static final int TRANSACTION_startVpn = (IBinder.FIRST_CALL_TRANSACTION + 0);
  static final int TRANSACTION_stopVpn = (IBinder.FIRST_CALL_TRANSACTION + 1);
  static final int TRANSACTION_tearDownTunnel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
  static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 8);
  
  /**
   * attachInterface lets queryLocalInterface on this binder return the object itself within the
   * same process.
   */
  public IVpnInterface$Stub()
  {
    attachInterface(this, "net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
  }
  
  /**
   * Null in gives null out; a local IVpnInterface is returned directly with no parceling, and any
   * other binder is wrapped in a proxy.
   */
  public static IVpnInterface asInterface(IBinder obj)
  {
    if (obj == null) {
      return null;
    }
    IInterface localInterface = obj
      .queryLocalInterface("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
    if ((localInterface != null) && ((localInterface instanceof IVpnInterface))) {
      return (IVpnInterface)localInterface;
    }
    return new IVpnInterface$Stub$Proxy(obj);
  }
  
  public IBinder asBinder()
  {
    return this;
  }
  
  /**
   * Every handled case returns true; unknown codes go to Binder.onTransact.
   */
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    boolean handled = true;
    switch (code)
    {
    default: 
      return super.onTransact(code, data, reply, flags);
    // Answers the descriptor query without enforceInterface, writing only the descriptor string.
    case 1598968902: 
      reply.writeString("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      return handled;
    case 1: 
      // enforceInterface rejects a parcel whose leading token is not this descriptor before any
      // argument is read.
      data.enforceInterface("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      // Read in the same order the proxy writes them: user, password, realm.
      String user = data.readString();
      String password = data.readString();
      String realm = data.readString();
      int startResult = startVpn(user, password, realm);
      // writeNoException precedes each result so the proxy's readException passes before it reads
      // the value.
      reply.writeNoException();
      reply.writeInt(startResult);
      return handled;
    case 2: 
      data.enforceInterface("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      int stopResult = stopVpn();
      reply.writeNoException();
      reply.writeInt(stopResult);
      return handled;
    case 3: 
      data.enforceInterface("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      int rx = getRx();
      reply.writeNoException();
      reply.writeInt(rx);
      return handled;
    case 4: 
      data.enforceInterface("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      int tx = getTx();
      reply.writeNoException();
      reply.writeInt(tx);
      return handled;
    case 5: 
      data.enforceInterface("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      int state = getState();
      reply.writeNoException();
      reply.writeInt(state);
      return handled;
    case 6: 
      data.enforceInterface("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      // getStartTime is the only long reply, matched by readLong in the proxy.
      long startTime = getStartTime();
      reply.writeNoException();
      reply.writeLong(startTime);
      return handled;
    case 7: 
      data.enforceInterface("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      int ipAddr = getIpAddr();
      reply.writeNoException();
      reply.writeInt(ipAddr);
      return handled;
    case 8: 
      data.enforceInterface("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      // Turns the received binder back into an IVpnInterfaceCallback through its stub's
      // asInterface.
      IVpnInterfaceCallback registeredCallback = IVpnInterfaceCallback$Stub.asInterface(data
        .readStrongBinder());
      registerCallback(registeredCallback);
      reply.writeNoException();
      return handled;
    case 9: 
      data.enforceInterface("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      IVpnInterfaceCallback unregisteredCallback = IVpnInterfaceCallback$Stub.asInterface(data
        .readStrongBinder());
      unregisterCallback(unregisteredCallback);
      reply.writeNoException();
      return handled;
    case 10: 
      data.enforceInterface("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      // The first int is read into reconnectType before the second is read as the boolean,
      // matching the proxy's write order; nonzero means true.
      int reconnectType = data.readInt();
      startReconnect(reconnectType, data.readInt() != 0);
      reply.writeNoException();
      return handled;
    case 11: 
      data.enforceInterface("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      boolean vpnCapable = isVpnCapable();
      reply.writeNoException();
      // The boolean is written as 1 or 0, which the proxy reads back as nonzero for true.
      reply.writeInt(vpnCapable ? 1 : 0);
      return handled;
    case 12: 
      data.enforceInterface("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      int tearDownResult = tearDownTunnel();
      reply.writeNoException();
      reply.writeInt(tearDownResult);
      return handled;
    case 13: 
      data.enforceInterface("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      // The delay int is read and passed straight on; no reply value follows the no-exception
      // marker.
      delayedDisconnect(data.readInt());
      reply.writeNoException();
      return handled;
    case 14: 
      data.enforceInterface("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      // The socket arrives as a plain int, as the proxy writes it.
      int socket = data.readInt();
      protect(socket);
      reply.writeNoException();
      return handled;
    }
  }
}
