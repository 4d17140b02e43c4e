/*
 * This class implements the binder interface that clients reach through RemoteServiceConnection.
 * Each call either reads or writes a PreferenceStore setting, or hands work to the owning
 * RemoteService, its commandHandler, or the scan, update, validation and backup helpers. Callbacks
 * passed in are stored in the service's scan, backup, restore, registration and profile callback
 * lists, so the service can reach them later. The period setters restart the matching service
 * timer only when the value changes. The validation calls register the SMS receiver if it is
 * absent and prepare validation before they store state and run their command.
 */
package net.jalnero.junos.pulse.android.service;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;


import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.ActivityLog;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.aidl.BackupCallback;
import net.jalnero.junos.pulse.android.aidl.RemoteBinderContract;
import net.jalnero.junos.pulse.android.aidl.ScanCallback;
import net.jalnero.junos.pulse.android.aidl.ValidationCallback;
import net.jalnero.junos.pulse.android.scan.ScanManager;
import net.jalnero.junos.pulse.android.scan.ScanStarter;
import net.jalnero.junos.pulse.android.malware.rules.ThreatStore;
import net.jalnero.junos.pulse.android.download.AppUpdateManager;
import net.jalnero.junos.pulse.android.validation.ValidationPreparer;
import net.jalnero.junos.pulse.android.vcard.BackupTask;

final class RemoteServiceStub extends RemoteBinderContract {
	/**
	 * This is the owning service. GpsSubmitThread reads it through this field to reach the command
	 * handler.
	 */
	final RemoteService service;
	
	RemoteServiceStub(RemoteService service)
	{
		this.service = service;
	}
	
	@Override
	public final boolean isScanMedia()
	{
		return PreferenceStore.isScanMedia();
	}

	@Override
	public final boolean isVirusguardEnabled()
	{
		return PreferenceStore.isVirusguardEnabled();
	}

	@Override
	public final int getSpywareCount()
	{
		return ThreatStore.getSpywareCount(this.service);
	}

	@Override
	public final boolean isVgUnlocked()
	{
		// The stored flag marks the lock, so the result is its negation: true means not locked.
		return !PreferenceStore.isVgLock();
	}

	@Override
	public final String getLastGpsDate()
	{
		return DeviceReport.formatDate(PreferenceStore.getLastGpsDate());
	}

	@Override
	public final boolean isMonitorEnabled()
	{
		return PreferenceStore.isMonitorEnabled();
	}

	@Override
	public final void submitGpsLocation()
	{
		// run is called directly, not start, so no new thread begins. The calling binder thread
		// only posts the location request, which then runs on the command handler's thread.
		new GpsSubmitThread(this, "SubmitGPSLocation").run();
	}

	@Override
	public final void startUpdateCheck()
	{
		AppUpdateManager.startUpdateCheck(this.service,this.service.commandHandler);
	}

	@Override
	public final void startUpdateDownload()
	{
		AppUpdateManager.startDownload(this.service,this.service.commandHandler,PreferenceStore.getAppUpdateUrl());
	}

	@Override
	public final boolean isUpdateChecking()
	{
		return AppUpdateManager.isChecking();
	}

	@Override
	public final boolean isUpdateDownloading()
	{
		return AppUpdateManager.isDownloading();
	}

	@Override
	public final void cancelUpdateCheck()
	{
		AppUpdateManager.cancelCheck();
	}

	@Override
	public final void cancelUpdateDownload()
	{
		AppUpdateManager.cancelDownload();
	}

	@Override
	public final boolean isAutoMalware()
	{
		return PreferenceStore.isAutoMalware();
	}

	@Override
	public final void stopScan()
	{
		ScanManager.stopScan();
	}

	@Override
	public final void setAutoUpdatePeriod(int paramAutoUpdate)
	{
		// An unchanged value writes nothing and leaves the update timer alone. For example,
		// sending 24 when 24 is stored does nothing.
		if (paramAutoUpdate != PreferenceStore.getAutoUpdatePeriod()) 
		{
			PreferenceStore.setAutoUpdatePeriod(paramAutoUpdate);
			this.service.startUpdateTimer();
		}
	}

	@Override
	public final void setMsisdn(String paramMsisdn)
	{
		PreferenceStore.setStoredMsisdn(paramMsisdn);
	}

	@Override
	public final void restoreBackup(String paramToken, BackupCallback paramBackupCallback) throws RemoteException {
		// The callback is registered first. An empty or null token then ends the call with
		// RemoteException, before any message is sent, the token is saved or a command is run.
		if (null != paramBackupCallback) 
		{
			this.service.restoreCallbacks.register(paramBackupCallback);
		}

		if (TextUtils.isEmpty(paramToken)) 
		{
			throw new RemoteException();
		}

		// beginBroadcast returns the number of registered callbacks. The error-restore message
		// goes only to index 0, and nothing is sent when the count is 0. finishBroadcast must pair
		// with beginBroadcast, so it runs after the try whether or not the callback throws.
		int count = this.service.restoreCallbacks.beginBroadcast();
		try 
		{
			String msg = this.service.getString(R.string.Error_restore_data);
			Bundle localBundle = new Bundle();
			localBundle.putString("message", msg);  
			if (count > 0)
			{
				((BackupCallback) this.service.restoreCallbacks.getBroadcastItem(0)).onMessage(localBundle);
			}
		} 
		catch (RemoteException localRemoteException) 
		{
		}
		this.service.restoreCallbacks.finishBroadcast();

		// The token is saved first, and only then is command 16 run through the service.
		PreferenceStore.setRestoreToken(paramToken);
		this.service.runSoapCommand(16);
	}

	@Override
	public final void scanPath(String paramPackageName, ScanCallback paramScanCallback)
	{
		if (null != paramScanCallback)
		{
			this.service.scanCallbacks.register(paramScanCallback);
		}
		// The callback is registered even when virusguard is off, but the scan of the given path
		// starts only when it is on.
		if (PreferenceStore.isVirusguardEnabled()) 
		{
			this.service.startScan(paramPackageName);
		}
	}

	@Override
	public final void startValidation(ValidationCallback paramValidationCallback)
	{
		// The SMS receiver is registered only while the service field is null. Later calls reuse
		// the existing one.
		if (this.service.smsReceiver == null) 
		{
			this.service.registerSmsReceiver();
		}
		ValidationPreparer.prepare(this.service);
		
		this.service.registrationCallbacks.register(paramValidationCallback);

		// The validate-failed flag is cleared before command 7 runs, and protection is enabled
		// last.
		PreferenceStore.setValidateFailed(false);
		this.service.runSoapCommand(7);
		this.service.enableProtection();
	}

	@Override
	public final void exportBackup(BackupCallback paramBackupCallback)
	{
		if (null != paramBackupCallback) 
		{
			this.service.backupCallbacks.register(paramBackupCallback);
		}
		// The export runs on a new named thread, so the binder call returns at once. BackupTask
		// receives the application context, the command handler and 15.
		BackupTask localBackupTask = new BackupTask(this.service.getApplicationContext(), this.service.commandHandler, 15);
		Thread localThread = new Thread(localBackupTask, "BRRunnable - Export");
		localThread.start();
	}

	@Override
	public final void registerScanCallback(ScanCallback paramScanCallback)
	{
		if (null != paramScanCallback) 
		{
			this.service.scanCallbacks.register(paramScanCallback);
		}
	}

	@Override
	public final void startScanType(ScanCallback paramScanCallback, int paramInt)
	{
		if (null != paramScanCallback) 
		{
			this.service.scanCallbacks.register(paramScanCallback);
		}

		// Only types 3, 4 and 5 start work. Any other value just leaves the callback registered.
		switch (paramInt)
		{

		case 3:
			// Type 3 scans card storage and needs virusguard enabled.
			if (!PreferenceStore.isVirusguardEnabled()) 
			{
				break;
			}
			// The external card path is used when it holds entries; otherwise the primary storage.
			if (DeviceReport.isNonEmptyDirectory("/mnt/extSdCard")) 
			{
				this.service.startScan("/mnt/extSdCard");
			} 
			else 
			{
				this.service.startScan(android.os.Environment.getExternalStorageDirectory().getPath());
			}
			break;

		case 4:
			// Type 4 scans from the filesystem root and also needs virusguard enabled.
			if (!PreferenceStore.isVirusguardEnabled()) 
			{
				break;
			}
			this.service.startScan("/");
			break;

		case 5:
			// Type 5 runs the package command with an empty argument. The fileScanFallback
			// resource flag allows it even when virusguard is off.
			if (PreferenceStore.isVirusguardEnabled() || this.service.getResources().getBoolean(R.bool.fileScanFallback)) 
			{
				this.service.runPackageCommand("");
			}
			break;

		}
	}

	@Override
	public final void setScanCard(boolean paramBoolean)
	{
		PreferenceStore.setScanCard(paramBoolean);
	}

	@Override
	public final boolean autoValidate(ValidationCallback paramValidationCallback, String paramLicense, String paramUser, String paramPassword)
	{
		// The license, user and password go to command 4 in a Bundle under the keys license, user
		// and pass. The method returns true at once, without waiting for any result.
		this.service.registrationCallbacks.register(paramValidationCallback);

		Bundle localBundle = new Bundle();
		localBundle.putString("license", paramLicense);
		localBundle.putString("user", paramUser);
		localBundle.putString("pass", paramPassword);
		this.service.dispatchCommand(4, localBundle);
		return true;
	}

	@Override
	public final void clearActivityLog()
	{
		ActivityLog.clearLogs(this.service);
	}

	@Override
	public final void setScanPeriod(int scanPeriod)
	{
		// As with the update period, the scan timer restarts only when the value actually changes.
		if (scanPeriod != PreferenceStore.getScanPeriod()) 
		{
			PreferenceStore.setScanPeriod(scanPeriod);
			this.service.startScanTimer();
		}
	}

	@Override
	public final void setUser(String paramUser)
	{
		PreferenceStore.setStoredUser(paramUser);
	}

	@Override
	public final void unregisterStatusCallback(ValidationCallback paramValidationCallback)
	{
		if (null != paramValidationCallback) 
		{
			this.service.profileCallbacks.unregister(paramValidationCallback);
		}
	}

	@Override
	public final void forceRegister(ValidationCallback paramValidationCallback, String paramString1, String paramString2, String paramString3)
	{
		// url, saml and registrationId are passed to command 5 in a Bundle and are not stored
		// here, unlike forceValidate.
		this.service.registrationCallbacks.register(paramValidationCallback);

		Bundle localBundle = new Bundle();
		localBundle.putString("url", paramString1);
		localBundle.putString("saml", paramString2);
		localBundle.putString("registrationId", paramString3);
		this.service.dispatchCommand(5, localBundle);
	}

	@Override
	public final void unregisterBackupCallback(BackupCallback paramBackupCallback)
	{
		if (null != paramBackupCallback) 
		{
			this.service.backupCallbacks.unregister(paramBackupCallback);
		}
	}

	@Override
	public final void unregisterScanCallback(ScanCallback paramScanCallback)
	{
		if (null != paramScanCallback) 
		{
			this.service.scanCallbacks.unregister(paramScanCallback);
		}
	}

	@Override
	public final void setScanFile(boolean paramBoolean)
	{
		PreferenceStore.setScanFile(paramBoolean);
	}

	@Override
	public final void clearAutoRemoveLog()
	{
		ActivityLog.clearAutoRemove(this.service);
	}

	@Override
	public final void setMalwarePeriod(int paramInt)
	{
		// The malware timer restarts only when the new period differs from the stored one.
		if (paramInt != PreferenceStore.getMalwarePeriod())
		{
			PreferenceStore.setMalwarePeriod(paramInt);
			this.service.startMalwareTimer();
		}
	}

	@Override
	public final void setOrigPassword(String paramString)
	{
		PreferenceStore.setStoredOrigPassword(paramString);
	}

	@Override
	public final void registerStatusCallback(ValidationCallback paramValidationCallback)
	{
		if (null != paramValidationCallback) 
		{
			this.service.profileCallbacks.register(paramValidationCallback);
		}
	}

	@Override
	public final void forceValidate(ValidationCallback paramValidationCallback, String paramString1, String paramString2, String paramString3)
	{
		if (this.service.smsReceiver == null) 
		{
			this.service.registerSmsReceiver();
		}
		ValidationPreparer.prepare(this.service);

		// Unlike startValidation, this call stores the server address, SAML value and registration
		// id and marks the device registered before command 8 runs.
		PreferenceStore.setIpAddress(paramString1);
		PreferenceStore.setRegSaml(paramString2);
		PreferenceStore.setRegistered();
		PreferenceStore.setRegId(paramString3);

		this.service.registrationCallbacks.register(paramValidationCallback);

		PreferenceStore.setValidateFailed(false);
		this.service.runSoapCommand(8);
		this.service.enableProtection();
	}

	@Override
	public final void registerBackupCallback(BackupCallback paramBackupCallback)
	{
		if (null != paramBackupCallback) 
		{
			this.service.backupCallbacks.register(paramBackupCallback);
		}
	}

	@Override
	public final void setScanArchive(boolean paramBoolean)
	{
		PreferenceStore.setScanArchive(paramBoolean);
	}

	@Override
	public final void refreshState()
	{
		this.service.refreshServiceState();
	}

	@Override
	public final void setCode(String paramString)
	{
		PreferenceStore.setStoredCode(paramString);
	}

	@Override
	public final void startProfileUpdate(ValidationCallback paramValidationCallback)
	{
		if (null != paramValidationCallback) 
		{
			this.service.profileCallbacks.register(paramValidationCallback);
		}
		// This starts the same task that ConnectivityReceiver starts when the network returns, but
		// without its fifteen-minute spacing.
		ScanStarter.startTask(this.service, this.service.commandHandler);
	}

	@Override
	public final void setScanMedia(boolean paramBoolean)
	{
		PreferenceStore.setScanMedia(paramBoolean);
	}

	@Override
	public final String getVgDbVersion()
	{
		return PreferenceStore.getVgDbVersion();
	}

	@Override
	public final void unregisterValidationCallback(ValidationCallback paramValidationCallback)
	{
		if (null != paramValidationCallback) 
		{
			this.service.registrationCallbacks.unregister(paramValidationCallback);
		}
	}

	@Override
	public final void setAutoMalware(boolean paramBoolean)
	{
		PreferenceStore.setAutoMalware(paramBoolean);
	}

	@Override
	public final String getVirusListName()
	{
		return PreferenceStore.getVirusListName();
	}

	@Override
	public final String getActivityLogName()
	{
		// The log file names are fixed strings, not settings.
		return "JunosPulseActivityLog.txt";
	}

	@Override
	public final String getRemoveLogName()
	{
		return "AutoRemove.txt";
	}

	@Override
	public final int getAutoUpdatePeriod()
	{
		return PreferenceStore.getAutoUpdatePeriod();
	}

	@Override
	public final boolean isDisableVoice()
	{
		return PreferenceStore.isDisableVoice();
	}

	@Override
	public final float getGpsPeriod()
	{
		return PreferenceStore.getGpsPeriod();
	}

	@Override
	public final String getLastScanDate()
	{
		return DeviceReport.formatDate(PreferenceStore.getLastScanDate());
	}

	@Override
	public final String getLastUpdateDate()
	{
		return DeviceReport.formatDate(PreferenceStore.getLastUpdateDate());
	}

	@Override
	public final String getLogEventLimit()
	{
		return String.valueOf(PreferenceStore.getLogEventLimit());
	}

	@Override
	public final String getLogSizeLimit()
	{
		// Integer division by 1024 truncates, so a stored 5000 is returned as "4".
		return String.valueOf(PreferenceStore.getLogSizeLimit() / 1024);
	}

	@Override
	public final boolean isLogSms()
	{
		return PreferenceStore.isLogSms();
	}

	@Override
	public final boolean isLogVoice()
	{
		return PreferenceStore.isLogVoice();
	}

	@Override
	public final int getScanPeriod()
	{
		return PreferenceStore.getScanPeriod();
	}

	@Override
	public final String getMsisdn()
	{
		return PreferenceStore.getStoredMsisdn();
	}

	@Override
	public final boolean isLogImages()
	{
		return PreferenceStore.isLogImages();
	}

	@Override
	public final boolean isTimeValid()
	{
		// The check's result is inverted: a true from checkTimeAndNotify makes this return false.
		return !DeviceReport.checkTimeAndNotify(this.service);  
	}

	@Override
	public final void stopProfileUpdate()
	{
		ScanStarter.stopTask();
	}

	@Override
	public final int getVirusCount()
	{
		return ThreatStore.getVirusCount(this.service);
	}

	@Override
	public final boolean isScanCard()
	{
		return PreferenceStore.isScanCard();
	}

	@Override
	public final boolean isScanFile()
	{
		return PreferenceStore.isScanFile();
	}

	@Override
	public final boolean isScanArchive()
	{
		return PreferenceStore.isScanArchive();
	}

	@Override
	public final boolean isScanOnWifiEnabled()
	{
		return PreferenceStore.isScanOnWifi();
	}

	@Override
	public final void setScanOnWifi(boolean paramBoolean)
	{
		PreferenceStore.setScanOnWifi(paramBoolean);
	}

	@Override
	public final boolean isCloseOsProcsEnabled()
	{
		return PreferenceStore.isCloseOsProcs();
	}

	@Override
	public final void setCloseOsProcs(boolean paramBoolean)
	{
		PreferenceStore.setCloseOsProcs(paramBoolean);
	}
}
