/*
 * Client-side proxy that turns each IVpnInterface call into a synchronous binder transaction on a
 * remote object. Every method obtains a request and a reply Parcel, writes the interface
 * descriptor and then the arguments in declaration order, transacts with the matching
 * IVpnInterface$Stub code, lets readException rethrow any exception the remote side recorded,
 * reads the result and recycles both parcels in a finally block. The descriptor, codes and
 * argument order must match what IVpnInterface$Stub.onTransact reads, or the call is rejected or
 * reads wrong values.
 */
package net.jalnero.junos.pulse.android.vpnservice;

import android.os.IBinder;

class IVpnInterface$Stub$Proxy implements IVpnInterface
{
  /**
   * Binder of the remote service; every transaction goes through it.
   */
  private android.os.IBinder mRemote;
  
  IVpnInterface$Stub$Proxy(IBinder remote)
  {
    mRemote = remote;
  }
  
  /**
   * Returns the wrapped remote binder rather than a local object.
   */
  public android.os.IBinder asBinder()
  {
    return mRemote;
  }
  
  /**
   * Same string as the token written on each call and as the Stub's DESCRIPTOR.
   */
  public java.lang.String getInterfaceDescriptor()
  {
    return "net.jalnero.junos.pulse.android.vpnservice.IVpnInterface";
  }
  
  /**
   * The strings go in user, password, realm order, matching the three readString calls of case 1
   * in the Stub; a null string is written as null and read back as null.
   */
  public int startVpn(java.lang.String user, java.lang.String password, java.lang.String realm) throws android.os.RemoteException
  {
    android.os.Parcel _data = android.os.Parcel.obtain();
    android.os.Parcel _reply = android.os.Parcel.obtain();
    int _result;
    try
    {
      _data.writeInterfaceToken("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      _data.writeString(user);
      _data.writeString(password);
      _data.writeString(realm);
      // Flags 0 makes this a two-way call: transact blocks until the service has filled _reply.
      mRemote.transact(IVpnInterface$Stub.TRANSACTION_startVpn, _data, _reply, 0);
      // Must run before the result is read, because the Stub writes the no-exception marker ahead
      // of the value.
      _reply.readException();
      _result = _reply.readInt();
    }
    finally
    {
      // Recycling in finally returns both parcels to the pool even when transact or readException
      // throws.
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }
  
  /**
   * Sends only the descriptor token; the reply carries one int status.
   */
  public int stopVpn() throws android.os.RemoteException
  {
    android.os.Parcel _data = android.os.Parcel.obtain();
    android.os.Parcel _reply = android.os.Parcel.obtain();
    int _result;
    try
    {
      _data.writeInterfaceToken("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      mRemote.transact(IVpnInterface$Stub.TRANSACTION_stopVpn, _data, _reply, 0);
      _reply.readException();
      _result = _reply.readInt();
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }
  
  public int getRx() throws android.os.RemoteException
  {
    android.os.Parcel _data = android.os.Parcel.obtain();
    android.os.Parcel _reply = android.os.Parcel.obtain();
    int _result;
    try
    {
      _data.writeInterfaceToken("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      mRemote.transact(IVpnInterface$Stub.TRANSACTION_getRx, _data, _reply, 0);
      _reply.readException();
      _result = _reply.readInt();
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }
  
  public int getTx() throws android.os.RemoteException
  {
    android.os.Parcel _data = android.os.Parcel.obtain();
    android.os.Parcel _reply = android.os.Parcel.obtain();
    int _result;
    try
    {
      _data.writeInterfaceToken("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      mRemote.transact(IVpnInterface$Stub.TRANSACTION_getTx, _data, _reply, 0);
      _reply.readException();
      _result = _reply.readInt();
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }
  
  public int getState() throws android.os.RemoteException
  {
    android.os.Parcel _data = android.os.Parcel.obtain();
    android.os.Parcel _reply = android.os.Parcel.obtain();
    int _result;
    try
    {
      _data.writeInterfaceToken("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      mRemote.transact(IVpnInterface$Stub.TRANSACTION_getState, _data, _reply, 0);
      _reply.readException();
      _result = _reply.readInt();
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }
  
  /**
   * The only call whose reply is a long; it must be read with readLong to match the Stub's
   * writeLong.
   */
  public long getStartTime() throws android.os.RemoteException
  {
    android.os.Parcel _data = android.os.Parcel.obtain();
    android.os.Parcel _reply = android.os.Parcel.obtain();
    long _result;
    try
    {
      _data.writeInterfaceToken("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      mRemote.transact(IVpnInterface$Stub.TRANSACTION_getStartTime, _data, _reply, 0);
      _reply.readException();
      _result = _reply.readLong();
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }
  
  /**
   * The address comes back as a single int; VpnServiceConnection passes it on unchanged.
   */
  public int getIpAddr() throws android.os.RemoteException
  {
    android.os.Parcel _data = android.os.Parcel.obtain();
    android.os.Parcel _reply = android.os.Parcel.obtain();
    int _result;
    try
    {
      _data.writeInterfaceToken("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      mRemote.transact(IVpnInterface$Stub.TRANSACTION_getIpAddr, _data, _reply, 0);
      _reply.readException();
      _result = _reply.readInt();
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }
  
  /**
   * Sends the callback's binder so the service can call back into this process; a null cb is sent
   * as a null binder.
   */
  public void registerCallback(IVpnInterfaceCallback cb) throws android.os.RemoteException
  {
    android.os.Parcel _data = android.os.Parcel.obtain();
    android.os.Parcel _reply = android.os.Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
      mRemote.transact(IVpnInterface$Stub.TRANSACTION_registerCallback, _data, _reply, 0);
      _reply.readException();
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  /**
   * Sends the callback's binder, or null, exactly as registerCallback does.
   */
  public void unregisterCallback(IVpnInterfaceCallback cb) throws android.os.RemoteException
  {
    android.os.Parcel _data = android.os.Parcel.obtain();
    android.os.Parcel _reply = android.os.Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
      mRemote.transact(IVpnInterface$Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
      _reply.readException();
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  /**
   * deadAddr goes first, then the boolean as 1 or 0, the order in which case 10 of the Stub reads
   * them.
   */
  public void startReconnect(int deadAddr, boolean singleAddress) throws android.os.RemoteException
  {
    android.os.Parcel _data = android.os.Parcel.obtain();
    android.os.Parcel _reply = android.os.Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      _data.writeInt(deadAddr);
      _data.writeInt(((singleAddress) ? (1) : (0)));
      mRemote.transact(IVpnInterface$Stub.TRANSACTION_startReconnect, _data, _reply, 0);
      _reply.readException();
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  /**
   * Any nonzero reply int reads as true; the Stub writes 1 or 0.
   */
  public boolean isVpnCapable() throws android.os.RemoteException
  {
    android.os.Parcel _data = android.os.Parcel.obtain();
    android.os.Parcel _reply = android.os.Parcel.obtain();
    boolean _result;
    try
    {
      _data.writeInterfaceToken("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      mRemote.transact(IVpnInterface$Stub.TRANSACTION_isVpnCapable, _data, _reply, 0);
      _reply.readException();
      _result = (0 != _reply.readInt());
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }
  
  /**
   * Sends only the token and returns the int the service's tearDownTunnel produced.
   */
  public int tearDownTunnel() throws android.os.RemoteException
  {
    android.os.Parcel _data = android.os.Parcel.obtain();
    android.os.Parcel _reply = android.os.Parcel.obtain();
    int _result;
    try
    {
      _data.writeInterfaceToken("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      mRemote.transact(IVpnInterface$Stub.TRANSACTION_tearDownTunnel, _data, _reply, 0);
      _reply.readException();
      _result = _reply.readInt();
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }
  
  /**
   * The delay is sent as an int; the only shown caller, VpnServiceConnection, passes 0.
   */
  public void delayedDisconnect(int delay) throws android.os.RemoteException
  {
    android.os.Parcel _data = android.os.Parcel.obtain();
    android.os.Parcel _reply = android.os.Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      _data.writeInt(delay);
      mRemote.transact(IVpnInterface$Stub.TRANSACTION_delayedDisconnect, _data, _reply, 0);
      _reply.readException();
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  /**
   * The socket travels as a plain int; no file descriptor object is transferred.
   */
  public void protect(int socket) throws android.os.RemoteException
  {
    android.os.Parcel _data = android.os.Parcel.obtain();
    android.os.Parcel _reply = android.os.Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("net.jalnero.junos.pulse.android.vpnservice.IVpnInterface");
      _data.writeInt(socket);
      mRemote.transact(IVpnInterface$Stub.TRANSACTION_protect, _data, _reply, 0);
      _reply.readException();
    }
    finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }
}
