package net.jalnero.junos.pulse.android.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Client-side base of BackupCallback; subclasses implement onStatus and onFinished. A message the
 * subclass does not take is dropped.
 */
public abstract class BackupCallbackStub extends Binder implements BackupCallback
{
  private static final String DESCRIPTOR = "net.jalnero.junos.pulse.android.aidl.BackupCallback";

  public BackupCallbackStub()
  {
    attachInterface(this, DESCRIPTOR);
  }

  public IBinder asBinder()
  {
    return this;
  }

  public void onMessage(Bundle data) throws RemoteException
  {
  }
}
