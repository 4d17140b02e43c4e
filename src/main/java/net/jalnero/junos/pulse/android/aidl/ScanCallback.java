package net.jalnero.junos.pulse.android.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Scan events the service sends (service.ServiceMessageHandler): status text, an error, and the
 * two result messages 0xDEADBEF1 (onScanFinished) and 0xDEADBEF2 (onScanFinishedStatus), each with
 * infected apps first, then infected files. Clients extend ProgressCallbackStub.
 */
public interface ScanCallback extends IInterface
{
  public void onScanUpdate(String status) throws RemoteException;

  public void onScanError(String error) throws RemoteException;

  public void onScanFinishedStatus(int appsInfected, int filesInfected) throws RemoteException;

  public void onScanFinished(int appsInfected, int filesInfected) throws RemoteException;
}
