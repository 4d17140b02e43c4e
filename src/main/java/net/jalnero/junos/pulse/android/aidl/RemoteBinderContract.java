package net.jalnero.junos.pulse.android.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Service-side base; service.RemoteServiceStub extends this and implements RemoteScanBinder.
 * The service has no process of its own, so there is no proxy and no Parcel code.
 */
public abstract class RemoteBinderContract extends Binder implements RemoteScanBinder
{
  private static final String DESCRIPTOR = "net.jalnero.junos.pulse.android.aidl.RemoteScanBinder";

  public RemoteBinderContract()
  {
    // Registering the local interface lets asInterface return this object directly.
    attachInterface(this, DESCRIPTOR);
  }

  /**
   * A null binder gives null. The service's binder is always the same-process object itself; any
   * other binder also gives null, since nothing here can call into another process.
   */
  public static RemoteScanBinder asInterface(IBinder obj)
  {
    if (obj == null) {
      return null;
    }
    IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
    if ((localInterface != null) && ((localInterface instanceof RemoteScanBinder))) {
      return (RemoteScanBinder)localInterface;
    }
    return null;
  }

  public IBinder asBinder()
  {
    return this;
  }
}
