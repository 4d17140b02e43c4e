package net.jalnero.junos.pulse.android.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.aidl.BackupCallback;
import net.jalnero.junos.pulse.android.aidl.ScanCallback;
import net.jalnero.junos.pulse.android.aidl.ValidationCallback;
import net.jalnero.junos.pulse.android.c.ErrorCode;
import net.jalnero.junos.pulse.android.c.IdentityClient;
import net.jalnero.junos.pulse.android.c.IdentityException;
import net.jalnero.junos.pulse.android.c.IdentityResponse;
import net.jalnero.junos.pulse.android.c.RegistrationRequest;
import net.jalnero.junos.pulse.android.core.AlarmSounder;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.LockManager;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.core.PulseNotifications;
import net.jalnero.junos.pulse.android.core.WipeUtil;
import net.jalnero.junos.pulse.android.http.SoapClient;
import net.jalnero.junos.pulse.android.malware.rules.ThreatStore;
import net.jalnero.junos.pulse.android.message.MessageStore;
import net.jalnero.junos.pulse.android.registry.IdRegistry;
import net.jalnero.junos.pulse.android.scan.ScanManager;
import net.jalnero.junos.pulse.android.scan.ScanStarter;
import net.jalnero.junos.pulse.android.ui.LockScreen;
import net.jalnero.junos.pulse.android.ui.ValidationStatusActivity;
import net.jalnero.junos.pulse.android.vcard.BackupTask;

/**
 * The security and registration engine, in the app's own process. Bound for the binder API
 * (RemoteServiceStub); started with commands carried as Intent flags:
 * 29 + int "action" (12 VPN off, 14 package removed, 25 detection allowed, 35 unlock, 36 lock,
 * 45 re-init, 48 post policy compliance), 32 then 18 + the timer booleans (stop, then start the
 * timers a new profile changed), 35 SIM unlocked, 99 + "msgbody"/"type" a pushed command, and no
 * flags + long "scheduleTime" from AutoRegRetryReceiver.
 */
public class RemoteService extends Service
{
	/** Held while a service message is handled (ServiceMessageHandler). */
	static Object lock = new Object();

	// Ids of the scheduled operations in IdRegistry; 10 and 15 are the location and backup
	// operations that ServiceMessageHandler reschedules.
	private static final int OP_LOCATION = 10;
	private static final int OP_BACKUP = 15;
	private static final int OP_UPDATE_TIMER = 100;
	private static final int OP_SCAN_TIMER = 101;
	private static final int OP_MALWARE_TIMER = 102;

	private static final long MINUTE_MS = 60L * 1000L;
	private static final long HOUR_MS = 60L * MINUTE_MS;
	/** Backup has no period setting: an enabled backup runs once a day. */
	private static final long BACKUP_PERIOD_MS = 24L * HOUR_MS;
	/** Wait before an auto-registration retry when the identity server names none. */
	private static final long AUTOREG_RETRY_MS = 15L * MINUTE_MS;

	// Auto-registration states (PreferenceStore.getAutoRegistrationState; 0 is the reset state).
	private static final int AUTOREG_IN_PROGRESS = 3;
	private static final int AUTOREG_FAILED = 4;
	private static final int AUTOREG_DONE = 5;

	// Results of LockManager.lockScreen that leave the locking to the app's own lock screen.
	private static final int LOCK_PASSWORD_NOT_SUFFICIENT = 3;
	private static final int LOCK_LEGACY = 4;

	/** Only sent to trigger the retry check that ServiceMessageHandler runs after each message. */
	private static final int MSG_SCHEDULE_RETRY = -1;

	private static final String ACTION_IN_APP_MESSAGE = "net.jalnero.junos.pulse.android.IN_APP_MESSAGE";
	private static final String ACTION_UNLOCK_SCREEN = "net.jalnero.junos.pulse.android.ui.LockScreen.ACTION_UNLOCK";

	Handler commandHandler;
	Handler validationHandler;
	BroadcastReceiver smsReceiver;
	RetryScheduler scheduleChecker;

	final RemoteCallbackList<ScanCallback> scanCallbacks = new RemoteCallbackList<ScanCallback>();
	final RemoteCallbackList<ValidationCallback> registrationCallbacks = new RemoteCallbackList<ValidationCallback>();
	final RemoteCallbackList<ValidationCallback> profileCallbacks = new RemoteCallbackList<ValidationCallback>();
	final RemoteCallbackList<BackupCallback> backupCallbacks = new RemoteCallbackList<BackupCallback>();
	final RemoteCallbackList<BackupCallback> restoreCallbacks = new RemoteCallbackList<BackupCallback>();

	private HandlerThread commandThread;
	private RemoteServiceStub binder;
	private SimInfoPoller simInfoPoller;
	private BroadcastReceiver connectivityReceiver;
	private BroadcastReceiver screenStateReceiver;
	private BroadcastReceiver timeChangeReceiver;
	private BroadcastReceiver vpnStateReceiver;

	@Override
	public void onCreate()
	{
		super.onCreate();
		PreferenceStore.init(this);

		commandThread = new HandlerThread("RemoteService");
		commandThread.start();
		commandHandler = new ServiceMessageHandler(this, commandThread.getLooper());
		validationHandler = new Handler(Looper.getMainLooper());
		scheduleChecker = new RetryScheduler(this);
		binder = new RemoteServiceStub(this);

		connectivityReceiver = new ConnectivityReceiver(this);
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		screenStateReceiver = new ScreenStateReceiver(this);
		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenStateReceiver, screenFilter);

		timeChangeReceiver = new TimeChangeReceiver(this);
		IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
		timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		timeFilter.addAction(Intent.ACTION_DATE_CHANGED);
		registerReceiver(timeChangeReceiver, timeFilter);

		// The VPN state comes from the app itself, so the receiver is not exported.
		vpnStateReceiver = new VpnStateReceiver(this);
		IntentFilter vpnFilter = new IntentFilter(getString(R.string.s15));
		if (Build.VERSION.SDK_INT >= 33)
		{
			registerReceiver(vpnStateReceiver, vpnFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(vpnStateReceiver, vpnFilter);
		}

		// The protection services start once the SIM information is there.
		simInfoPoller = new SimInfoPoller(this);
		validationHandler.post(simInfoPoller);

		sendScheduleRetry();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			handleCommand(intent);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		validationHandler.removeCallbacks(simInfoPoller);
		IdRegistry.release(OP_LOCATION);
		IdRegistry.release(OP_BACKUP);
		IdRegistry.release(OP_UPDATE_TIMER);
		IdRegistry.release(OP_SCAN_TIMER);
		IdRegistry.release(OP_MALWARE_TIMER);
		unregisterReceiver(connectivityReceiver);
		unregisterReceiver(screenStateReceiver);
		unregisterReceiver(timeChangeReceiver);
		unregisterReceiver(vpnStateReceiver);
		if (smsReceiver != null)
		{
			unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
		scanCallbacks.kill();
		registrationCallbacks.kill();
		profileCallbacks.kill();
		backupCallbacks.kill();
		restoreCallbacks.kill();
		commandThread.quit();
		super.onDestroy();
	}

	private void handleCommand(Intent intent)
	{
		switch (intent.getFlags())
		{
		case 29:
			handleAction(intent.getIntExtra("action", 0), intent);
			break;
		case 32:
			// A new profile: the timers it changed stop here and start again with command 18.
			if (intent.getBooleanExtra("updateTimer", false))
				IdRegistry.release(OP_UPDATE_TIMER);
			if (intent.getBooleanExtra("gpsTimer", false))
				IdRegistry.release(OP_LOCATION);
			if (intent.getBooleanExtra("scanTimer", false))
				IdRegistry.release(OP_SCAN_TIMER);
			if (intent.getBooleanExtra("malwareTimer", false))
				IdRegistry.release(OP_MALWARE_TIMER);
			break;
		case 18:
			if (intent.getBooleanExtra("updateTimer", false))
				startUpdateTimer();
			if (intent.getBooleanExtra("gpsTimer", false))
				scheduleOperation(OP_LOCATION);
			if (intent.getBooleanExtra("scanTimer", false))
				startScanTimer();
			if (intent.getBooleanExtra("malwareTimer", false))
				startMalwareTimer();
			break;
		case 35:
			// The lock screen took the unlock code after a SIM change: the SIM in the device is
			// the known one from now on.
			String imsi = DeviceReport.checkSimAndImsi(this);
			if (imsi != null)
			{
				PreferenceStore.setStoredImsi(imsi);
			}
			PreferenceStore.setSimChange(false);
			break;
		case 99:
			handlePushCommand(intent.getStringExtra("msgbody"), intent.getStringExtra("type"),
					intent.hasExtra("code") ? intent.getStringExtra("code") : "");
			break;
		case 0:
			if (intent.hasExtra("scheduleTime"))
			{
				handleAutoRegRetry(intent.getLongExtra("scheduleTime", 0L));
			}
			break;
		default:
			FileLogger.debug("RemoteService: unknown command " + intent.getFlags());
			break;
		}
	}

	private void handleAction(int action, Intent intent)
	{
		switch (action)
		{
		case 12:
			JunosApplication app = JunosApplication.getInstance();
			if (app != null)
			{
				app.disconnectVpn();
			}
			break;
		case 14:
			// Detected packages were removed: drop them from the store and refresh the notice.
			ThreatStore.updateInstalledSpywareState(this);
			runPackageCommand(intent.getStringExtra("pkgName"));
			PulseNotifications.showDetectionNotification(this);
			break;
		case 25:
			// The user allowed a detection (ThreatStore state 2 is set by the screen).
			PulseNotifications.showDetectionNotification(this);
			break;
		case 35:
			unlockDevice();
			break;
		case 36:
			lockDevice();
			break;
		case 45:
			startServiceRegistration();
			break;
		case 48:
			runSoapCommand(48);
			break;
		default:
			FileLogger.debug("RemoteService: unknown action " + action);
			break;
		}
	}

	/**
	 * A command pushed by the server (C2DMReceiver): the "cmd" value of the push message, and the
	 * unlock code a lock command carries. Each anti-theft command runs only while its feature is
	 * active; a JSON object is an in-app message.
	 */
	private void handlePushCommand(String command, String type, String code)
	{
		FileLogger.debugLog("Pushed command (" + type + "): " + command);
		if (TextUtils.isEmpty(command))
		{
			return;
		}
		command = command.trim();
		if (command.startsWith("{"))
		{
			// An in-app message, its fields as one JSON object: kept, and the message list told.
			try
			{
				MessageStore.addMessage(this, new JSONObject(command));
				sendBroadcast(new Intent(ACTION_IN_APP_MESSAGE).setPackage(getPackageName()));
			}
			catch (JSONException e)
			{
				FileLogger.error("Unreadable in-app message", e);
			}
			return;
		}
		command = command.toLowerCase();
		if (command.equals("lock"))
		{
			if (PreferenceStore.isAtLockActive())
			{
				// Kept as its keyed hash: the lock screen takes the code, a lock with the device's
				// own password clears it.
				PreferenceStore.setLockKey(code);
				int result = LockManager.lockScreen(this, code, false);
				if (result == LOCK_LEGACY || result == LOCK_PASSWORD_NOT_SUFFICIENT)
				{
					lockDevice();
				}
			}
		}
		else if (command.equals("unlock"))
		{
			LockManager.unlockScreen(this, "");
			unlockDevice();
		}
		else if (command.equals("wipe"))
		{
			if (PreferenceStore.isAtWipeActive())
			{
				// The wipe waits on its calling thread, so it gets its own.
				new Thread(new Runnable() {
					@Override
					public void run()
					{
						WipeUtil.wipeDevice(getApplicationContext());
					}
				}, "Wipe").start();
			}
		}
		else if (command.equals("alarm") || command.equals("scream"))
		{
			if (PreferenceStore.isAtScreamActive())
			{
				AlarmSounder.startAlarm(this);
			}
		}
		else if (command.equals("stopalarm"))
		{
			AlarmSounder.stopAlarm(this);
		}
		else if (command.equals("locate"))
		{
			if (PreferenceStore.isAtLocateActive())
			{
				LocationHelper.requestLocation(this, commandHandler);
			}
		}
		else if (command.equals("update"))
		{
			ScanStarter.startTask(this, commandHandler);
		}
		else
		{
			FileLogger.errorLog("Unknown pushed command: " + command);
		}
	}

	/** Runs one SOAP request to the management server; the reply goes to commandHandler. */
	void runSoapCommand(int command)
	{
		new Thread(new SoapClient(this, command, commandHandler, null)).start();
	}

	/** Runs one SOAP request with its values; the reply goes to commandHandler. */
	void dispatchCommand(int command, Bundle bundle)
	{
		new Thread(new SoapClient(this, command, commandHandler, bundle)).start();
	}

	/** Scans the installed apps and the files under the path. */
	void startScan(String path)
	{
		PreferenceStore.setScanTimerStarted(System.currentTimeMillis());
		ScanManager.startScan(this, commandHandler, path);
	}

	/**
	 * Checks installed packages against the malware rules. The apps scan covers every installed
	 * package, so the named one (or none) is covered too.
	 */
	void runPackageCommand(String packageName)
	{
		FileLogger.debug("Package check: " + packageName);
		ScanManager.startScan(this, commandHandler, null);
	}

	/** Profile (signature) update every getAutoUpdatePeriod() hours; 0 turns it off. */
	void startUpdateTimer()
	{
		long period = PreferenceStore.getAutoUpdatePeriod() * HOUR_MS;
		if (period <= 0)
		{
			IdRegistry.release(OP_UPDATE_TIMER);
			return;
		}
		IdRegistry.register(OP_UPDATE_TIMER, commandHandler, new Runnable() {
			@Override
			public void run()
			{
				ScanStarter.startTask(RemoteService.this, commandHandler);
				startUpdateTimer();
			}
		}, period);
	}

	/**
	 * Periodic scan every getScanPeriod() hours; 0 turns it off. When due on battery power, the
	 * scan waits for the user behind notification 11; on external power it runs.
	 */
	void startScanTimer()
	{
		long period = PreferenceStore.getScanPeriod() * HOUR_MS;
		if (period <= 0)
		{
			IdRegistry.release(OP_SCAN_TIMER);
			PreferenceStore.setPeriodicScanTimer(0L);
			return;
		}
		PreferenceStore.setPeriodicScanTimer(System.currentTimeMillis() + period);
		IdRegistry.register(OP_SCAN_TIMER, commandHandler, new Runnable() {
			@Override
			public void run()
			{
				if (PreferenceStore.isVirusguardEnabled())
				{
					if (DeviceReport.isPowerConnected(getApplicationContext()))
					{
						PreferenceStore.setPeriodicScanStarted(true);
						startScan(Environment.getExternalStorageDirectory().getPath());
					}
					else
					{
						PulseNotifications.addNotification(getApplicationContext(), 11, 0);
					}
				}
				startScanTimer();
			}
		}, period);
	}

	/** Apps check against the malware rules every getMalwarePeriod() minutes; 0 turns it off. */
	void startMalwareTimer()
	{
		long period = PreferenceStore.getMalwarePeriod() * MINUTE_MS;
		if (period <= 0)
		{
			IdRegistry.release(OP_MALWARE_TIMER);
			return;
		}
		IdRegistry.register(OP_MALWARE_TIMER, commandHandler, new Runnable() {
			@Override
			public void run()
			{
				runPackageCommand("");
				startMalwareTimer();
			}
		}, period);
	}

	/**
	 * Schedules the next run of an operation: 10 a location fix (every getGpsPeriod() hours, off
	 * at 0), 15 a backup export (daily while backup is enabled).
	 */
	void scheduleOperation(int operation)
	{
		switch (operation)
		{
		case OP_LOCATION:
			long gpsPeriod = (long) (PreferenceStore.getGpsPeriod() * HOUR_MS);
			if (gpsPeriod <= 0)
			{
				IdRegistry.release(OP_LOCATION);
				return;
			}
			// Runs on the command thread, whose looper takes the location updates.
			IdRegistry.register(OP_LOCATION, commandHandler, new Runnable() {
				@Override
				public void run()
				{
					LocationHelper.requestLocation(RemoteService.this, commandHandler);
				}
			}, gpsPeriod);
			break;
		case OP_BACKUP:
			if (!DeviceReport.isBackupEnabled(this))
			{
				IdRegistry.release(OP_BACKUP);
				return;
			}
			IdRegistry.register(OP_BACKUP, commandHandler, new Runnable() {
				@Override
				public void run()
				{
					new Thread(new BackupTask(getApplicationContext(), commandHandler, OP_BACKUP), "BRRunnable - Export").start();
				}
			}, BACKUP_PERIOD_MS);
			break;
		default:
			FileLogger.debug("RemoteService: no operation " + operation);
			break;
		}
	}

	/** Validation started: the SIM check, and with it the protection services, runs again. */
	void enableProtection()
	{
		validationHandler.removeCallbacks(simInfoPoller);
		validationHandler.post(simInfoPoller);
	}

	/** Brings the detection notice and the registration retry up to date. */
	void refreshServiceState()
	{
		PulseNotifications.showDetectionNotification(this);
		sendScheduleRetry();
	}

	/** Registers the device with the management service in the background (request 21). */
	void startServiceRegistration()
	{
		new RemoteStartThread(this).start();
	}

	/**
	 * Compares the SIM with the one the device was validated with. Another SIM marks the change
	 * and, with the anti-theft lock active, locks the device until the unlock code is given.
	 */
	void handleSimChange()
	{
		String imsi = DeviceReport.checkSimAndImsi(this);
		if (imsi == null)
		{
			return;
		}
		String storedImsi = PreferenceStore.getStoredImsi();
		if (TextUtils.isEmpty(storedImsi))
		{
			PreferenceStore.setStoredImsi(imsi);
		}
		else if (!storedImsi.equals(imsi))
		{
			FileLogger.infoLog("SIM changed");
			PreferenceStore.setSimChange(true);
			PreferenceStore.setUpdateSim(true);
			if (PreferenceStore.isAtLockActive())
			{
				PreferenceStore.setSimLock(true);
			}
		}
	}

	/** Shows the lock screen while a SIM or device lock is set. */
	void refreshDeviceLock()
	{
		if (PreferenceStore.isSimOrDmLocked())
		{
			showLockScreen();
		}
	}

	/** The timers, the location and backup operations, and the detection notice. */
	void startProtectionServices()
	{
		startUpdateTimer();
		startScanTimer();
		startMalwareTimer();
		scheduleOperation(OP_LOCATION);
		scheduleOperation(OP_BACKUP);
		PulseNotifications.showDetectionNotification(this);
	}

	/** Has ServiceMessageHandler run the retry check on its thread. */
	void sendScheduleRetry()
	{
		commandHandler.sendEmptyMessage(MSG_SCHEDULE_RETRY);
	}

	/** Opens the validation status screen. */
	void launchValidatedActivity()
	{
		Intent intent = new Intent(this, ValidationStatusActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/** Stops the SIM check that leads to the device lock. */
	void cancelLockCheck()
	{
		validationHandler.removeCallbacks(simInfoPoller);
	}

	/**
	 * Listens for the phone validation SMS: while the phone is being validated (mode 0), a message
	 * carrying the current validation token marks the phone validated and validation goes on.
	 */
	void registerSmsReceiver()
	{
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (PreferenceStore.getPhoneValidationMode() != 0)
				{
					return;
				}
				String token = String.valueOf(PreferenceStore.getValidateToken());
				SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
				for (int i = 0; messages != null && i < messages.length; i++)
				{
					String body = messages[i] == null ? null : messages[i].getMessageBody();
					if (body != null && body.contains(token))
					{
						FileLogger.infoLog("Validation SMS received");
						PreferenceStore.setPhoneValidated(true);
						runSoapCommand(7);
						return;
					}
				}
			}
		};
		registerReceiver(smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION),
				android.Manifest.permission.BROADCAST_SMS, null);
	}

	/** Device lock without device admin: the app's own lock screen. */
	private void lockDevice()
	{
		PreferenceStore.setDmLock(true);
		showLockScreen();
	}

	/** Unlock without device admin: clears the lock and closes the lock screen. */
	private void unlockDevice()
	{
		PreferenceStore.setDmLock(false);
		Intent unlock = new Intent(ACTION_UNLOCK_SCREEN);
		unlock.setPackage(getPackageName());
		unlock.putExtra("unlockKey", PreferenceStore.getUnlockKey());
		sendBroadcast(unlock);
	}

	private void showLockScreen()
	{
		if (LockScreen.isLockShowing())
		{
			return;
		}
		Intent intent = new Intent(this, LockScreen.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The lock screen opens only with the stored key.
		intent.putExtra("lockKey", PreferenceStore.getLockKey());
		startActivity(intent);
	}

	/**
	 * From AutoRegRetryReceiver. A stamped retry alarm acts only if it is the pending one and a
	 * retry is due: a failed auto registration is tried again, otherwise (clock set back) the
	 * registration is reset. Without a stamp the device registers now.
	 */
	private void handleAutoRegRetry(long scheduleTime)
	{
		if (scheduleTime == 0L)
		{
			startAutoRegistration();
			return;
		}
		if (scheduleChecker.isRetryDue(scheduleTime))
		{
			if (PreferenceStore.getAutoRegistrationState() == AUTOREG_FAILED)
			{
				startAutoRegistration();
			}
			else
			{
				validationHandler.post(new AutoRegRetryTask(this));
			}
		}
		scheduleChecker.resetRetry();
	}

	private void startAutoRegistration()
	{
		if (!PreferenceStore.hasAutoRegistrationUrl()
				|| PreferenceStore.getAutoRegistrationState() == AUTOREG_IN_PROGRESS)
		{
			return;
		}
		PreferenceStore.setAutoRegistrationState(AUTOREG_IN_PROGRESS);
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				autoRegister();
			}
		}, "AutoRegistration").start();
	}

	/**
	 * Asks the identity server for this device's registration, then registers with the
	 * management server it names (request 5, as forceRegister). A failure is retried after the
	 * delay the server gives.
	 */
	private void autoRegister()
	{
		RegistrationRequest request = new RegistrationRequest();
		request.url = PreferenceStore.getAutoRegistrationUrl();
		request.imei = DeviceReport.getImei(this);
		request.deviceId = DeviceReport.getDeviceIdentifier(this);
		request.msisdn = DeviceReport.getMsisdn(this);
		request.imsi = DeviceReport.getImsi(this);
		IdentityResponse response = new IdentityResponse();
		try
		{
			new IdentityClient().autoRegister(request, response);

			PreferenceStore.setAutoRegistrationReportUrl(response.reportUrl);
			PreferenceStore.setAutoRegistrationMessage(response.message);
			PreferenceStore.setAutoRegistrationErrorCode(0);
			PreferenceStore.setAutoRegistrationState(AUTOREG_DONE);

			Bundle bundle = new Bundle();
			bundle.putString("url", response.url);
			bundle.putString("saml", response.saml);
			bundle.putString("registrationId", response.registrationId);
			dispatchCommand(5, bundle);
		}
		catch (IdentityException e)
		{
			FileLogger.error("Auto registration failed", e);
			if (e.getErrorType() == ErrorCode.kRedirect && !TextUtils.isEmpty(response.redirectUrl))
			{
				PreferenceStore.setAutoRegistrationUrl(response.redirectUrl);
			}
			else if (e.getErrorType() == ErrorCode.kAuthFailure)
			{
				// Not eligible for automatic registration: the user registers on the management
				// server's own registration page.
				PreferenceStore.setWebRegistrationUrl(PreferenceStore.getIpAddress());
			}
			long delay = response.retryDelaySeconds > 0 ? response.retryDelaySeconds * 1000L : AUTOREG_RETRY_MS;
			PreferenceStore.setAutoRegistrationErrorCode(e.getCode());
			PreferenceStore.setAutoRegistrationMessage(response.message);
			PreferenceStore.setAutoRegistrationRetry(System.currentTimeMillis() + delay);
			PreferenceStore.setAutoRegistrationState(AUTOREG_FAILED);
			sendScheduleRetry();
		}
	}
}
