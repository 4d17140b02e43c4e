package net.jalnero.junos.pulse.android.aidl;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Backup and restore events. The Bundle is the one vcard.BackupTask posts ("message", "status",
 * "action", counts, "err"), or a message-only Bundle from the service. Clients extend
 * BackupCallbackStub.
 */
public interface BackupCallback extends IInterface
{
  public void onStatus(Bundle data) throws RemoteException;

  public void onFinished(Bundle data) throws RemoteException;

  public void onMessage(Bundle data) throws RemoteException;
}
