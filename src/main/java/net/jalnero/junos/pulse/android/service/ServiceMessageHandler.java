package net.jalnero.junos.pulse.android.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import java.util.Date;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.vcard.BackupTask;
import net.jalnero.junos.pulse.android.aidl.BackupCallback;
import net.jalnero.junos.pulse.android.aidl.ScanCallback;
import net.jalnero.junos.pulse.android.aidl.ValidationCallback;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.core.PulseNotifications;
import net.jalnero.junos.pulse.android.registry.IdRegistry;

/**
 * Runs service messages on the looper given to the constructor and relays each result to the
 * registered remote callbacks or as an app-wide broadcast.
 */
final class ServiceMessageHandler extends Handler {

	private RemoteService service;

	public ServiceMessageHandler(RemoteService p_service, Looper looper) {
		super(looper);

		service = p_service;
	}

	/**
	 * Processes handler messages from sender
	 */
	@Override
	public void handleMessage(Message msg) {

		// Every message is handled while holding RemoteService.lock, so handling never overlaps
		// other code that takes the same lock.
		synchronized (RemoteService.lock) {
			switch (msg.what) {
    		case -559038737:
    			broadcastScanStart();
    			break;
    		case -559038736:
    			broadcastCurrentFile(msg);
    			break;
    		case -559038734:
    			broadcastScanFinishedStatus(msg);
    			break;
    		case -559038735:
    			broadcastScanFinish(msg);
    			break;
    		case 2:
    			broadcastScanError();
    			break;
			case 5:
				service.scheduleChecker.scheduleRetry();
				// falls through to report the registration result
			case 4:
				broadcastRegisterResult(msg);
				// Should we also do service registration in the background?
				if(PreferenceStore.isRegType() && DeviceReport.isRegistrationRequired(service))
				{
					service.startServiceRegistration();
				}
				break;
			case 6:
				service.scheduleChecker.resetRetry();
				break;
			case 7:
				broadcastPhoneValidationResult(msg);
				break;
			case 8:
				broadcastPhoneValidationOutcome(msg);
				break;
			case 11:
				// A location fix: reported to the server (request 10), then the next one is due.
				service.dispatchCommand(10, msg.getData());
				service.scheduleOperation(10);
				break;
            case 12:
				broadcastUpdateProfileResult(msg) ;
				break;
			case 37:
				broadcastAppUpdateCheck(msg);
				break;
            case 38:
				broadcastAppUpdateGet(msg);
				break;
			case 64237:
				dispatchBackupRestoreAndSchedule(msg);
				break;

			case 64239:
				dispatchBackupRestoreStatus(msg);
				break;

			case 16:
				startBackupImport(msg);
				break;

			case 64238:
				dispatchBackupRestoreProgress(msg);
				break;

			case 15:
				broadcastBackupProgress(msg);
				break;

			default:
				break;
			}

			// Runs after every message, including unknown codes that the default branch ignores.
			service.scheduleChecker.scheduleRetry();
		}
	}

	private void broadcastScanStart() {
		// beginBroadcast must always be matched by finishBroadcast, even when there are no
		// callbacks (n is 0). Each loop below counts down from the snapshot size to index 0.
		int n = service.scanCallbacks.beginBroadcast();
		while (n > 0) {
			n--;
			try {
				((ScanCallback)service.scanCallbacks.getBroadcastItem(n)).onScanUpdate(service.getString(R.string.app_scanning));
			} catch (RemoteException e) {
				// A failing callback is only logged, so the remaining callbacks still get the
				// update.
				FileLogger.error("Scan Update Handler", e);
			}
		}
		service.scanCallbacks.finishBroadcast();
	}

	private void broadcastRegisterResult(Message msg)
	{
		int n = service.registrationCallbacks.beginBroadcast();
		while (n > 0) {
			n--;
			try {
				// A missing "error" key reads as false. The callback then gets null, and the
				// "result" text is sent only when error is true.
				boolean error = msg.getData().getBoolean("error");
				if(error)
					((ValidationCallback)service.registrationCallbacks.getBroadcastItem(n)).onResult(msg.getData().getString("result"));
				else
					((ValidationCallback)service.registrationCallbacks.getBroadcastItem(n)).onResult(null);
			} catch (RemoteException e) {
				FileLogger.error("Register Handler", e);
			}
		}
		service.registrationCallbacks.finishBroadcast();
	}
	
	private void broadcastScanError() {
		int n = service.scanCallbacks.beginBroadcast();
		while (n > 0) {
			n--;
			try {
				((ScanCallback)service.scanCallbacks.getBroadcastItem(n)).onScanError("Test Error");
			} catch (RemoteException e) {
				FileLogger.error("Scan Error Handler", e);
			}
		}
		service.scanCallbacks.finishBroadcast();
	}
	
	private void broadcastPhoneValidationResult(Message msg)
	{
		int n = service.registrationCallbacks.beginBroadcast();
		while (n > 0) {
			n--;
			try {
				boolean error = msg.getData().getBoolean("error");
				if(error)
					((ValidationCallback)service.registrationCallbacks.getBroadcastItem(n)).onResult(msg.getData().getString("result"));
				else
					((ValidationCallback)service.registrationCallbacks.getBroadcastItem(n)).onResult(null);
			} catch (RemoteException e) {
				FileLogger.error("Validate Phone Handler", e);
			}
		}
		service.registrationCallbacks.finishBroadcast();
	}
	
	private void broadcastPhoneValidationOutcome(Message msg)
	{
		int n = service.registrationCallbacks.beginBroadcast();
		while (n > 0) {
			n--;
			try {
				boolean error = msg.getData().getBoolean("error");
				if(error)
					((ValidationCallback)service.registrationCallbacks.getBroadcastItem(n)).onResult(msg.getData().getString("result"));
				else
					((ValidationCallback)service.registrationCallbacks.getBroadcastItem(n)).onResult(null);
			} catch (RemoteException e) {
				FileLogger.error("Validate Phone Handler", e);
			}
		}
		service.registrationCallbacks.finishBroadcast();
	}

	private void broadcastScanFinishedStatus(Message msg) {
		int i = service.scanCallbacks.beginBroadcast();
		// Missing counts default to 0. Note the callback takes apps first, then files.
		int filesInfected = msg.getData().getInt("filesInfected", 0);
		int appsInfected = msg.getData().getInt("appsInfected", 0);
		while (i > 0) {
			i--;
			try {
				((ScanCallback)service.scanCallbacks.getBroadcastItem(i)).onScanFinishedStatus(appsInfected, filesInfected);
			} catch (RemoteException e) {
				FileLogger.error("Scan Finish Handler", e);
			}
		}
		service.scanCallbacks.finishBroadcast();
	}
	
	private void broadcastScanFinish(Message msg) {
		int i = service.scanCallbacks.beginBroadcast();
		int filesInfected = msg.getData().getInt("filesInfected", 0);
		int appsInfected = msg.getData().getInt("appsInfected", 0);
		while (i > 0) {
			i--;
			try {
				((ScanCallback)service.scanCallbacks.getBroadcastItem(i)).onScanFinished(appsInfected, filesInfected);
			} catch (RemoteException e) {
				FileLogger.error("Scan Finish Handler", e);
			}
		}
		service.scanCallbacks.finishBroadcast();
	 }

	private void broadcastCurrentFile(Message msg) {
		int i = service.scanCallbacks.beginBroadcast();
		while (i > 0) {
			i--;
			try {
				((ScanCallback)service.scanCallbacks.getBroadcastItem(i)).onScanUpdate(msg.getData().getString("currentFile"));
			} catch (RemoteException e) {
				FileLogger.error("Scan Update Handler", e);
			}
		}
		service.scanCallbacks.finishBroadcast();
	}

	private void broadcastUpdateProfileResult(Message msg) {
		int n = service.profileCallbacks.beginBroadcast();
		while (n > 0) {
			n--;
			try {
				boolean error = msg.getData().getBoolean("error");
				if(error)
					((ValidationCallback)service.profileCallbacks.getBroadcastItem(n)).onResult(msg.getData().getString("result"));
				else
					((ValidationCallback)service.profileCallbacks.getBroadcastItem(n)).onResult(null);
			} catch (RemoteException e) {
				FileLogger.error("Update Profile Handler", e);
			}
		}
		service.profileCallbacks.finishBroadcast();
	}

	private void broadcastAppUpdateCheck(Message msg) {
		FileLogger.debug("actionAppUpdateCheck");

		Intent i = new Intent("net.jalnero.junos.pulse.android.ui.APP_UPDATE_CHECK");
		// The order of the checks matters. Canceled wins over everything. Fault code 501 means up
		// to date even when "error" is set. Any other error reports UPDATE_ERROR.
		int faultCode = msg.getData().getInt("faultcode");

		if (msg.getData().getBoolean("canceled")) {
			i.putExtra("updateCheckStatus", UpdateState.UPDATE_CANCELED);
		}

		else if(msg.getData().getBoolean("error") && (faultCode != 501))
		{
			i.putExtra("updateCheckStatus", UpdateState.UPDATE_ERROR);
		}
		else if(faultCode == 501) {
			i.putExtra("updateCheckStatus", UpdateState.UP_TO_DATE);

			// Remember the last machine time when app checked for available updates.
			long time = new Date().getTime();
			PreferenceStore.setAppUpdateDate(time);
			PulseNotifications.removeNotification(service.getApplicationContext(), 4);

		} else if (msg.getData().getBoolean("error") == false) {
			i.putExtra("updateCheckStatus", UpdateState.UPDATE_AVAILABLE);

			// Remember the last machine time when app checked for available updates.
			long time = new Date().getTime();
			PreferenceStore.setAppUpdateDate(time);
			// Notification 4 is shown here when an update is available, and cleared in the
			// up-to-date branch.
			PulseNotifications.addNotification(service.getApplicationContext(), 4, 0);
		}

		service.sendBroadcast(i);

	}

	private void broadcastAppUpdateGet(Message msg) {
		FileLogger.debug("actionAppUpdateGet");

		Intent i = new Intent("net.jalnero.junos.pulse.android.ui.APP_INSTALL_GET");

		// A missing "result" key reads as false, so it is reported as GET_ERROR unless the request
		// was canceled.
		if (msg.getData().getBoolean("canceled")) {
			i.putExtra("updateGetStatus", GetStatus.GET_CANCELED);
		}
		else if(!msg.getData().getBoolean("result"))
		{
			i.putExtra("updateGetStatus", GetStatus.GET_ERROR);
		}
		else {
			i.putExtra("updateGetStatus", GetStatus.GET_SUCCESS);
		}

		service.sendBroadcast(i);
	}

	private void dispatchBackupRestoreAndSchedule(Message msg) {
		int n;

		// Action 0x10 goes to the restore callbacks and 0xF to the backup callbacks. Any other
		// value, including 0 from a missing key, sends nothing.
		if (msg.getData().getInt("action") == 0x10) {

			// Broadcast restore status
			n = service.restoreCallbacks.beginBroadcast();
			while (n > 0) {
				n--;
				try {
					((BackupCallback) service.restoreCallbacks
							.getBroadcastItem(n)).onStatus(msg.getData());
				} catch (RemoteException e) {
					FileLogger.error("Failed to send the restore broadcast", e);
				}
			}
			service.restoreCallbacks.finishBroadcast();

		} else if (msg.getData().getInt("action") == 0xF) {

			// When backup is enabled, listeners get onFinished and the 0xF operation is scheduled
			// again. When it is disabled, id 0xF is released, listeners get onStatus instead, and
			// nothing is rescheduled.
			if (DeviceReport.isBackupEnabled(service)) {
				// Broadcast backup status
				n = service.backupCallbacks.beginBroadcast();
				while (n > 0) {
					n--;
					try {
						((BackupCallback) service.backupCallbacks
								.getBroadcastItem(n)).onFinished(msg.getData());
					} catch (RemoteException e) {
						FileLogger.error(
								"Failed to send the backup broadcast", e);
					}
				}
				service.backupCallbacks.finishBroadcast();
				service.scheduleOperation(0xF);


			} else {
				IdRegistry.release(0xF);

				// Broadcast in-progress
				n = service.backupCallbacks.beginBroadcast();
				while (n > 0) {
					n--;
					try {
						((BackupCallback) service.backupCallbacks
								.getBroadcastItem(n)).onStatus(msg.getData());
					} catch (RemoteException e) {
						FileLogger.error(
								"Failed to send the backup broadcast", e);
					}
				}
				service.backupCallbacks.finishBroadcast();
			}
		}
	}

	private void dispatchBackupRestoreStatus(Message msg) {
		int n;

		// Unlike the 64237 handler, this one sends onFinished for both actions, without checking
		// whether backup is enabled and without rescheduling.
		if (msg.getData().getInt("action") == 0x10) {

			// Broadcast restore status
			n = service.restoreCallbacks.beginBroadcast();
			while (n > 0) {
				n--;
				try {
					((BackupCallback) service.restoreCallbacks
							.getBroadcastItem(n)).onFinished(msg.getData());
				} catch (RemoteException e) {
					FileLogger.error("Failed to send the restore broadcast", e);
				}
			}
			service.restoreCallbacks.finishBroadcast();

		} else if (msg.getData().getInt("action") == 0xF) {

			// Broadcast backup status
			n = service.backupCallbacks.beginBroadcast();
			while (n > 0) {
				n--;
				try {
					((BackupCallback) service.backupCallbacks
							.getBroadcastItem(n)).onFinished(msg.getData());
				} catch (RemoteException e) {
					FileLogger.error("Failed to send the backup broadcast", e);
				}
			}
			service.backupCallbacks.finishBroadcast();
		}
	}

	private void dispatchBackupRestoreProgress(Message msg) {
		int n;

		// Progress only, so both actions use onStatus and nothing is scheduled.
		if (msg.getData().getInt("action") == 0x10) {

			// Broadcast restore status
			n = service.restoreCallbacks.beginBroadcast();
			while (n > 0) {
				n--;
				try {
					((BackupCallback) service.restoreCallbacks
							.getBroadcastItem(n)).onStatus(msg.getData());
				} catch (RemoteException e) {
					FileLogger.error("Failed to send the restore broadcast", e);
				}
			}
			service.restoreCallbacks.finishBroadcast();

		} else if (msg.getData().getInt("action") == 0xF) {

			// Broadcast backup status
			n = service.backupCallbacks.beginBroadcast();
			while (n > 0) {
				n--;
				try {
					((BackupCallback) service.backupCallbacks
							.getBroadcastItem(n)).onStatus(msg.getData());
				} catch (RemoteException e) {
					FileLogger.error("Failed to send the backup broadcast", e);
				}
			}
			service.backupCallbacks.finishBroadcast();
		}
	}

	/**
	 * Start the File import thread, if OK.
	 */
	private void startBackupImport(Message msg)
	{
		int n = 0;

		// On error, only the restore listeners hear of it, through onStatus, and no import thread
		// is started.
		if(msg.getData().getBoolean("error")){

			n = service.restoreCallbacks.beginBroadcast();
			while (n > 0) {
				n--;
				try {
					((BackupCallback) service.restoreCallbacks.getBroadcastItem(n)).onStatus(msg.getData());
				} catch (RemoteException e) {
					FileLogger.error("Failed to send the restore broadcast", e);
				}
			}
			service.restoreCallbacks.finishBroadcast();
		}
		else
		{
			// The import runs on its own thread so this handler's looper is not blocked while it
			// works. The task is given this handler and operation code 16.
			Runnable r = new BackupTask(service.getApplicationContext(),
					this, 16);

			Thread t = new Thread(r, "BRRunnable - Import");
			t.start();
		}

	}

	private void broadcastBackupProgress(Message msg) {
		int n = service.backupCallbacks.beginBroadcast();
		while (n > 0) {
			n--;
			try {
				((BackupCallback) service.backupCallbacks.getBroadcastItem(n))
						.onStatus(msg.getData());
			} catch (RemoteException e) {
				FileLogger.error("Failed to send the backup broadcast", e);
			}
		}
		service.backupCallbacks.finishBroadcast();
	}
}
