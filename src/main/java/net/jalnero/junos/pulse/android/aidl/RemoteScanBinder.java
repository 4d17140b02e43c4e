package net.jalnero.junos.pulse.android.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The service's binder interface: exactly the methods of service.RemoteServiceStub. The service
 * runs in the app's own process, so callers get the Stub object itself from
 * RemoteBinderContract.asInterface and every call is a direct call.
 */
public interface RemoteScanBinder extends IInterface
{
  public boolean isScanMedia() throws RemoteException;

  public boolean isVirusguardEnabled() throws RemoteException;

  public int getSpywareCount() throws RemoteException;

  public boolean isVgUnlocked() throws RemoteException;

  public String getLastGpsDate() throws RemoteException;

  public boolean isMonitorEnabled() throws RemoteException;

  public void submitGpsLocation() throws RemoteException;

  public void startUpdateCheck() throws RemoteException;

  public void startUpdateDownload() throws RemoteException;

  public boolean isUpdateChecking() throws RemoteException;

  public boolean isUpdateDownloading() throws RemoteException;

  public void cancelUpdateCheck() throws RemoteException;

  public void cancelUpdateDownload() throws RemoteException;

  public boolean isAutoMalware() throws RemoteException;

  public void stopScan() throws RemoteException;

  public void setAutoUpdatePeriod(int paramAutoUpdate) throws RemoteException;

  public void setMsisdn(String paramMsisdn) throws RemoteException;

  public void restoreBackup(String paramToken, BackupCallback paramBackupCallback) throws RemoteException;

  public void scanPath(String paramPackageName, ScanCallback paramScanCallback) throws RemoteException;

  public void startValidation(ValidationCallback paramValidationCallback) throws RemoteException;

  public void exportBackup(BackupCallback paramBackupCallback) throws RemoteException;

  public void registerScanCallback(ScanCallback paramScanCallback) throws RemoteException;

  public void startScanType(ScanCallback paramScanCallback, int paramInt) throws RemoteException;

  public void setScanCard(boolean paramBoolean) throws RemoteException;

  public boolean autoValidate(ValidationCallback paramValidationCallback, String paramLicense, String paramUser, String paramPassword) throws RemoteException;

  public void clearActivityLog() throws RemoteException;

  public void setScanPeriod(int scanPeriod) throws RemoteException;

  public void setUser(String paramUser) throws RemoteException;

  public void unregisterStatusCallback(ValidationCallback paramValidationCallback) throws RemoteException;

  public void forceRegister(ValidationCallback paramValidationCallback, String paramString1, String paramString2, String paramString3) throws RemoteException;

  public void unregisterBackupCallback(BackupCallback paramBackupCallback) throws RemoteException;

  public void unregisterScanCallback(ScanCallback paramScanCallback) throws RemoteException;

  public void setScanFile(boolean paramBoolean) throws RemoteException;

  public void clearAutoRemoveLog() throws RemoteException;

  public void setMalwarePeriod(int paramInt) throws RemoteException;

  public void setOrigPassword(String paramString) throws RemoteException;

  public void registerStatusCallback(ValidationCallback paramValidationCallback) throws RemoteException;

  public void forceValidate(ValidationCallback paramValidationCallback, String paramString1, String paramString2, String paramString3) throws RemoteException;

  public void registerBackupCallback(BackupCallback paramBackupCallback) throws RemoteException;

  public void setScanArchive(boolean paramBoolean) throws RemoteException;

  public void refreshState() throws RemoteException;

  public void setCode(String paramString) throws RemoteException;

  public void startProfileUpdate(ValidationCallback paramValidationCallback) throws RemoteException;

  public void setScanMedia(boolean paramBoolean) throws RemoteException;

  public String getVgDbVersion() throws RemoteException;

  public void unregisterValidationCallback(ValidationCallback paramValidationCallback) throws RemoteException;

  public void setAutoMalware(boolean paramBoolean) throws RemoteException;

  public String getVirusListName() throws RemoteException;

  public String getActivityLogName() throws RemoteException;

  public String getRemoveLogName() throws RemoteException;

  public int getAutoUpdatePeriod() throws RemoteException;

  public boolean isDisableVoice() throws RemoteException;

  public float getGpsPeriod() throws RemoteException;

  public String getLastScanDate() throws RemoteException;

  public String getLastUpdateDate() throws RemoteException;

  public String getLogEventLimit() throws RemoteException;

  public String getLogSizeLimit() throws RemoteException;

  public boolean isLogSms() throws RemoteException;

  public boolean isLogVoice() throws RemoteException;

  public int getScanPeriod() throws RemoteException;

  public String getMsisdn() throws RemoteException;

  public boolean isLogImages() throws RemoteException;

  public boolean isTimeValid() throws RemoteException;

  public void stopProfileUpdate() throws RemoteException;

  public int getVirusCount() throws RemoteException;

  public boolean isScanCard() throws RemoteException;

  public boolean isScanFile() throws RemoteException;

  public boolean isScanArchive() throws RemoteException;

  public boolean isScanOnWifiEnabled() throws RemoteException;

  public void setScanOnWifi(boolean paramBoolean) throws RemoteException;

  public boolean isCloseOsProcsEnabled() throws RemoteException;

  public void setCloseOsProcs(boolean paramBoolean) throws RemoteException;
}
