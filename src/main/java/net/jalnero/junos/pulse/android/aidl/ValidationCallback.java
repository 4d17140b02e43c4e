package net.jalnero.junos.pulse.android.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Result of a registration, validation or profile update: null on success, else the error text.
 * Clients extend ResultCallback.
 */
public interface ValidationCallback extends IInterface
{
  public void onResult(String error) throws RemoteException;
}
