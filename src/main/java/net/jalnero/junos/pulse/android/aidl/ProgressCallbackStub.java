package net.jalnero.junos.pulse.android.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Client-side base of ScanCallback. The screens override the hooks under their own names; each
 * scan event is passed to the three hooks that stand for it, and a hook left alone does nothing:
 * onScanUpdate to onStatus, onMessage, onUpdateMessage; onScanError to onError, onStatusChanged,
 * onUpdateResult; onScanFinishedStatus to onUpdateFinished, onProgress, onProgressChanged;
 * onScanFinished to onUpdateProgress, onFinished, onCountChanged.
 */
public abstract class ProgressCallbackStub extends Binder implements ScanCallback
{
  private static final String DESCRIPTOR = "net.jalnero.junos.pulse.android.aidl.ScanCallback";

  public ProgressCallbackStub()
  {
    attachInterface(this, DESCRIPTOR);
  }

  public IBinder asBinder()
  {
    return this;
  }

  public void onScanUpdate(String status) throws RemoteException
  {
    onStatus(status);
    onMessage(status);
    onUpdateMessage(status);
  }

  public void onScanError(String error) throws RemoteException
  {
    onError(error);
    onStatusChanged(error);
    onUpdateResult(error);
  }

  public void onScanFinishedStatus(int appsInfected, int filesInfected) throws RemoteException
  {
    onUpdateFinished(appsInfected, filesInfected);
    onProgress(appsInfected, filesInfected);
    onProgressChanged(appsInfected, filesInfected);
  }

  public void onScanFinished(int appsInfected, int filesInfected) throws RemoteException
  {
    onUpdateProgress(appsInfected, filesInfected);
    onFinished(appsInfected, filesInfected);
    onCountChanged(appsInfected, filesInfected);
  }

  public void onStatus(String status) throws RemoteException
  {
  }

  public void onMessage(String message) throws RemoteException
  {
  }

  public void onUpdateMessage(String message) throws RemoteException
  {
  }

  public void onError(String error) throws RemoteException
  {
  }

  public void onStatusChanged(String status) throws RemoteException
  {
  }

  public void onUpdateResult(String result) throws RemoteException
  {
  }

  public void onUpdateFinished(int first, int second) throws RemoteException
  {
  }

  public void onProgress(int first, int second) throws RemoteException
  {
  }

  public void onProgressChanged(int first, int second) throws RemoteException
  {
  }

  public void onUpdateProgress(int first, int second) throws RemoteException
  {
  }

  public void onFinished(int first, int second) throws RemoteException
  {
  }

  public void onCountChanged(int first, int second) throws RemoteException
  {
  }
}
