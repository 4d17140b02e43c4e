package net.jalnero.junos.pulse.android.vpnservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side base; the client extends this and the service calls it through asInterface.
 */
public abstract class IVpnInterfaceCallback$Stub extends Binder implements IVpnInterfaceCallback
{
  private static final String DESCRIPTOR = "net.jalnero.junos.pulse.android.vpnservice.IVpnInterfaceCallback";
  static final int TRANSACTION_vpnSessionEnded = IBinder.FIRST_CALL_TRANSACTION;

  public IVpnInterfaceCallback$Stub()
  {
    attachInterface(this, DESCRIPTOR);
  }

  public static IVpnInterfaceCallback asInterface(IBinder obj)
  {
    if (obj == null) {
      return null;
    }
    IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
    if ((localInterface != null) && ((localInterface instanceof IVpnInterfaceCallback))) {
      return (IVpnInterfaceCallback)localInterface;
    }
    return new Proxy(obj);
  }

  public IBinder asBinder()
  {
    return this;
  }

  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    switch (code)
    {
    case INTERFACE_TRANSACTION:
      reply.writeString(DESCRIPTOR);
      return true;
    case TRANSACTION_vpnSessionEnded:
      data.enforceInterface(DESCRIPTOR);
      vpnSessionEnded(data.readInt());
      reply.writeNoException();
      return true;
    default:
      return super.onTransact(code, data, reply, flags);
    }
  }

  private static final class Proxy implements IVpnInterfaceCallback
  {
    private IBinder mRemote;

    Proxy(IBinder remote)
    {
      mRemote = remote;
    }

    public IBinder asBinder()
    {
      return mRemote;
    }

    public void vpnSessionEnded(int endReason) throws RemoteException
    {
      Parcel _data = Parcel.obtain();
      Parcel _reply = Parcel.obtain();
      try
      {
        _data.writeInterfaceToken(DESCRIPTOR);
        _data.writeInt(endReason);
        mRemote.transact(TRANSACTION_vpnSessionEnded, _data, _reply, 0);
        _reply.readException();
      }
      finally
      {
        _reply.recycle();
        _data.recycle();
      }
    }
  }
}
