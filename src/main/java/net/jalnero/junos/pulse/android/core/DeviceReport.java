package net.jalnero.junos.pulse.android.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.Calendar;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.jalnero.junos.pulse.android.R;

/**
 * Static facts about the device and the app's stored state: dates and times, keyed hashes and
 * random keys, device and SIM identifiers, network and power state, scan and update state kept in
 * PreferenceStore, a few file helpers and the status broadcast.
 */
public final class DeviceReport {

	/** Keyed hash used by generateHash. */
	private static final String HMAC_ALGORITHM = "HmacSHA256";

	/** Bytes of randomness behind generateRandomKey; twice as many hex characters come out. */
	private static final int RANDOM_KEY_BYTES = 16;

	private static final long MILLIS_PER_HOUR = 60L * 60L * 1000L;

	/**
	 * A clock that is this far behind the latest time the app has seen counts as set back. The
	 * margin absorbs small network time corrections.
	 */
	private static final long CLOCK_TOLERANCE_MS = 10L * 60L * 1000L;

	/** Codes of the vendor enterprise policies, lowest and highest. */
	private static final int ENTERPRISE_POLICY_FIRST = 234;
	private static final int ENTERPRISE_POLICY_LAST = 239;

	/** Notification slot of the licence notice in PulseNotifications. */
	private static final int NOTIFICATION_LICENCE = 9;

	/** File under getFilesDir that saveLocation writes. */
	private static final String LOCATION_FILE = "LastLocation";

	/** Debug log of FileLogger under getFilesDir, and its rotated copy. */
	private static final String DEBUG_LOG = "jpulse.log";

	/** Log of the VPN engine under getFilesDir, and its rotated copy. */
	private static final String SYSTEM_LOG = "ncsvc.log";

	private static final String OLD_SUFFIX = ".old";

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	private DeviceReport() {
	}

	// ---- Platform ----

	/** Device admin (DevicePolicyManager) exists from API level 8 on. */
	public static boolean isSdkVersionAtLeast8() {
		return Build.VERSION.SDK_INT >= 8;
	}

	/**
	 * True when PreferenceStore holds the admin component, which init creates only where device
	 * admin exists.
	 */
	public static boolean isDeviceAdminSupported() {
		return isSdkVersionAtLeast8() && PreferenceStore.getAdminComponent() != null;
	}

	/**
	 * Admin rights are asked for only when some active feature needs them: remote lock or wipe,
	 * or a passcode or encryption policy.
	 */
	public static boolean shouldRequestDeviceAdmin() {
		if (!isDeviceAdminSupported()) {
			return false;
		}
		return PreferenceStore.isAtLockActive() || PreferenceStore.isAtWipeActive()
				|| PreferenceStore.isRequirePasscode() || PreferenceStore.isRequireEncryption();
	}

	/**
	 * The vendor enterprise API (codes 234 to 239) ships only on that vendor's devices, from
	 * API level 8 on. Any other code is unsupported.
	 */
	public static boolean hasEnterprisePolicy(int policy) {
		if (policy < ENTERPRISE_POLICY_FIRST || policy > ENTERPRISE_POLICY_LAST) {
			return false;
		}
		String maker = Build.MANUFACTURER;
		return isSdkVersionAtLeast8() && maker != null && maker.equalsIgnoreCase("samsung");
	}

	// ---- Dates and times ----

	/** Milliseconds since the epoch, or 0 for no date. */
	public static long toMillis(Calendar cal) {
		if (cal == null) {
			return 0L;
		}
		return cal.getTimeInMillis();
	}

	/**
	 * Milliseconds from the date to now: negative for a date in the future, -1 for no date.
	 */
	public static long millisSince(Calendar cal) {
		if (cal == null) {
			return -1L;
		}
		return System.currentTimeMillis() - cal.getTimeInMillis();
	}

	/** Date and time in the user's date and 12/24-hour settings; "" for no date. */
	public static String formatTime(Calendar cal, Context context) {
		if (cal == null) {
			return "";
		}
		DateFormat date = android.text.format.DateFormat.getDateFormat(context);
		DateFormat time = android.text.format.DateFormat.getTimeFormat(context);
		date.setTimeZone(cal.getTimeZone());
		time.setTimeZone(cal.getTimeZone());
		return date.format(cal.getTime()) + " " + time.format(cal.getTime());
	}

	/**
	 * Time from the date to now in words, to the minute ("5 minutes ago", "2 hours ago"); "" for
	 * no date.
	 */
	public static String formatTimeAgo(Calendar cal, Context context) {
		if (cal == null) {
			return "";
		}
		return DateUtils.getRelativeTimeSpanString(cal.getTimeInMillis(),
				System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
	}

	/** Medium date and short time in the default locale; "" for no date. */
	public static String formatDate(Calendar cal) {
		if (cal == null) {
			return "";
		}
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		format.setTimeZone(cal.getTimeZone());
		return format.format(cal.getTime());
	}

	/**
	 * Clock check. The latest time seen is kept in PreferenceStore (getTime/setTime), and the
	 * validation token holds the time of the last validation reset. A clock behind either by
	 * more than the tolerance has been set back: that is logged and true is returned, meaning the
	 * device must be validated again. Otherwise the latest time seen moves forward and false is
	 * returned.
	 */
	public static boolean checkTimeAndNotify(Context context) {
		PreferenceStore.init(context);
		long now = System.currentTimeMillis();
		Long seen = PreferenceStore.getTime();
		long latest = (seen == null) ? 0L : seen.longValue();
		latest = Math.max(latest, PreferenceStore.getValidateToken());

		if (latest > 0 && now + CLOCK_TOLERANCE_MS < latest) {
			FileLogger.errorLog("checkTimeAndNotify: clock is behind the latest time seen by "
					+ (latest - now) + " ms");
			return true;
		}
		if (now > latest) {
			PreferenceStore.setTime(Long.valueOf(now));
		}
		return false;
	}

	// ---- Keys and hashes ----

	/**
	 * Lowercase hex of the HMAC-SHA256 of data under key; "" when either is empty or the hash
	 * cannot be made.
	 */
	public static String generateHash(String key, String data) {
		if (TextUtils.isEmpty(key) || data == null) {
			return "";
		}
		try {
			Mac mac = Mac.getInstance(HMAC_ALGORITHM);
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), HMAC_ALGORITHM));
			return toHexString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			FileLogger.error("generateHash failed", e);
			return "";
		}
	}

	/** 32 lowercase hex characters from a secure random source (usable as an AES-256 key). */
	public static String generateRandomKey() {
		byte[] bytes = new byte[RANDOM_KEY_BYTES];
		new SecureRandom().nextBytes(bytes);
		return toHexString(bytes);
	}

	/** Two lowercase hex characters per byte; "" for null. */
	public static String toHexString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			out[i * 2] = HEX_DIGITS[b >>> 4];
			out[i * 2 + 1] = HEX_DIGITS[b & 0x0f];
		}
		return new String(out);
	}

	// ---- Device and SIM identifiers ----

	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The phone's IMEI/MEID, or null where there is none or the platform withholds it. */
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = getTelephony(context);
			return (tm == null) ? null : emptyToNull(tm.getDeviceId());
		} catch (SecurityException e) {
			FileLogger.errorLog("getImei: " + e.getMessage());
			return null;
		} catch (UnsupportedOperationException e) {
			return null;
		}
	}

	/** The platform's device id (Settings.Secure.ANDROID_ID), or null. */
	public static String getDeviceId(Context context) {
		return emptyToNull(Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID));
	}

	/** The identifier sent for this device: the IMEI where there is one, else the device id. */
	public static String getDeviceIdentifier(Context context) {
		String id = getImei(context);
		if (id == null) {
			id = getDeviceId(context);
		}
		return id;
	}

	/** The SIM's subscriber id (IMSI), or null. */
	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = getTelephony(context);
			return (tm == null) ? null : emptyToNull(tm.getSubscriberId());
		} catch (SecurityException e) {
			FileLogger.errorLog("getImsi: " + e.getMessage());
			return null;
		} catch (UnsupportedOperationException e) {
			return null;
		}
	}

	/** The SIM's phone number (MSISDN), or null. */
	public static String getMsisdn(Context context) {
		try {
			TelephonyManager tm = getTelephony(context);
			return (tm == null) ? null : emptyToNull(tm.getLine1Number());
		} catch (SecurityException e) {
			FileLogger.errorLog("getMsisdn: " + e.getMessage());
			return null;
		} catch (UnsupportedOperationException e) {
			return null;
		}
	}

	/** The IMSI once a ready SIM gives one; null while there is no SIM information yet. */
	public static String checkSimAndImsi(Context context) {
		TelephonyManager tm = getTelephony(context);
		if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
			return null;
		}
		return getImsi(context);
	}

	private static String emptyToNull(String value) {
		return TextUtils.isEmpty(value) ? null : value;
	}

	// ---- Network and power ----

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (cm == null) ? null : cm.getActiveNetworkInfo();
	}

	/** The active network is connected and can pass data. */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/** The active network is connected or still connecting. */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnectedOrConnecting();
	}

	/**
	 * A server request can be made now: the active network is connected and, when it is
	 * roaming, data roaming is allowed in the app's settings.
	 */
	public static boolean isSupported(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return false;
		}
		if (info.isRoaming()) {
			PreferenceStore.init(context);
			return PreferenceStore.isRoamingData();
		}
		return true;
	}

	/** The device is on external power (AC, USB or wireless), from the sticky battery broadcast. */
	public static boolean isPowerConnected(Context context) {
		Intent battery = context.getApplicationContext().registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
	}

	// ---- Registration and status ----

	/** The device has no registration id from the management server yet. */
	public static boolean isRegistrationRequired(Context context) {
		PreferenceStore.init(context);
		return TextUtils.isEmpty(PreferenceStore.getStoredRegistrationId());
	}

	/** Registration is required and there is an auto or web registration address to use. */
	public static boolean isRegistrationAllowed(Context context) {
		if (!isRegistrationRequired(context)) {
			return false;
		}
		return PreferenceStore.hasAutoRegistrationUrl()
				|| !TextUtils.isEmpty(PreferenceStore.getWebRegistrationUrl());
	}

	/**
	 * Check of a registration id in a server answer. An absent id (null) is allowed, since the
	 * stored one is kept then. A present id must not be blank and, once this device has
	 * registered with an id, must be that id.
	 */
	public static boolean isValidRegistrationId(String registrationId) {
		if (registrationId == null) {
			return true;
		}
		String id = registrationId.trim();
		if (id.length() == 0) {
			return false;
		}
		String ownId = PreferenceStore.getRegId();
		return TextUtils.isEmpty(ownId) || ownId.trim().equals(id);
	}

	/**
	 * Records the device status given by the server: 0 is good standing, any other value is a
	 * fault code. The code is kept as the error code, the application is enabled only in good
	 * standing, the licence notice follows, and the status is broadcast.
	 */
	public static void updateStatus(int status, Context context) {
		PreferenceStore.init(context);
		if (status == 0) {
			PreferenceStore.setErrorCode("");
			PreferenceStore.setApplicationEnabled(true);
			PulseNotifications.removeNotification(context, NOTIFICATION_LICENCE);
		} else {
			FileLogger.errorLog("Device status fault " + status);
			PreferenceStore.setErrorCode(String.valueOf(status));
			PreferenceStore.setApplicationEnabled(false);
			PulseNotifications.addNotification(context, NOTIFICATION_LICENCE, 0);
		}
		broadcastStatus(context, status);
	}

	/**
	 * Resets the registration state to the given value, clearing the retry time, the
	 * registration message and the stored error code.
	 */
	public static void resetState(int state, Context context) {
		PreferenceStore.init(context);
		PreferenceStore.resetRegistrationState();
		PreferenceStore.setAutoRegistrationState(state);
		PreferenceStore.setErrorCode("");
	}

	/**
	 * Sends the status code to this app's own receivers as action {package}.STATUS with int
	 * extra "status".
	 */
	public static void broadcastStatus(Context context, int status) {
		Intent intent = new Intent(context.getPackageName() + ".STATUS");
		intent.setPackage(context.getPackageName());
		intent.putExtra("status", status);
		context.sendBroadcast(intent);
	}

	/** Text for a server fault: the validation error text with the fault on the next line. */
	public static String getFaultMessage(String fault, Context context) {
		String message = context.getString(R.string.validation_error);
		if (TextUtils.isEmpty(fault)) {
			return message;
		}
		return message + "\n" + fault.trim();
	}

	// ---- Update state ----

	/**
	 * Virus definitions are overdue: automatic updates are on (period in hours above 0) and the
	 * last update is missing or older than the period.
	 */
	public static boolean isSyncDue(Context context) {
		PreferenceStore.init(context);
		int periodHours = PreferenceStore.getAutoUpdatePeriod();
		if (periodHours <= 0) {
			return false;
		}
		Calendar last = PreferenceStore.getLastUpdateDate();
		return last == null || millisSince(last) > periodHours * MILLIS_PER_HOUR;
	}

	/** An application update has been found and not installed yet. */
	public static boolean isAppUpdatePending(Context context) {
		PreferenceStore.init(context);
		return PreferenceStore.hasAppUpdateUrl();
	}

	/** An application update check has completed at least once. */
	public static boolean hasUpdateHistory(Context context) {
		PreferenceStore.init(context);
		return PreferenceStore.getAppUpdateDate() != null;
	}

	/**
	 * Result of the last application update check: OUT_OF_DATE while an update is pending,
	 * NEVER_RUN before the first check, otherwise UP_TO_DATE.
	 */
	public static UpdateStatus getAppUpdateStatus(Context context) {
		if (isAppUpdatePending(context)) {
			return UpdateStatus.OUT_OF_DATE;
		}
		if (!hasUpdateHistory(context)) {
			return UpdateStatus.NEVER_RUN;
		}
		return UpdateStatus.UP_TO_DATE;
	}

	/**
	 * As getAppUpdateStatus, except that an up-to-date result whose check is older than the
	 * automatic update period (hours, when above 0) is OVERDUE.
	 */
	public static UpdateStatus getUpdateStatus(Context context) {
		UpdateStatus status = getAppUpdateStatus(context);
		if (status == UpdateStatus.UP_TO_DATE) {
			int periodHours = PreferenceStore.getAutoUpdatePeriod();
			if (periodHours > 0
					&& millisSince(PreferenceStore.getAppUpdateDate()) > periodHours * MILLIS_PER_HOUR) {
				status = UpdateStatus.OVERDUE;
			}
		}
		return status;
	}

	// ---- Scan state ----

	/**
	 * The store says a scan is running: a scan start time is stored and no scan has finished at
	 * or after it.
	 */
	public static boolean isScanInProgress() {
		Calendar started = PreferenceStore.getScanTimerStarted();
		if (started == null) {
			return false;
		}
		Calendar finished = PreferenceStore.getLastScanDate();
		return finished == null || finished.before(started);
	}

	/**
	 * Periodic scanning is on (period in hours above 0) and its time has come: the scheduled time
	 * has passed or, with none scheduled, the last scan is missing or older than the period.
	 */
	public static boolean isPeriodicScanDue() {
		int periodHours = PreferenceStore.getScanPeriod();
		if (periodHours <= 0) {
			return false;
		}
		Calendar next = PreferenceStore.getPeriodicScanTimer();
		if (next != null) {
			return millisSince(next) >= 0;
		}
		Calendar last = PreferenceStore.getLastScanDate();
		return last == null || millisSince(last) >= periodHours * MILLIS_PER_HOUR;
	}

	/** The scan in progress is the periodic (scheduled) one. */
	public static boolean isScheduledScanRunning(Context context) {
		PreferenceStore.init(context);
		return PreferenceStore.isPeriodicScanStarted() && isScanInProgress();
	}

	/** Prohibited-app checks run only while the application is enabled. */
	public static boolean isProhibitedScanDisabled(Context context) {
		PreferenceStore.init(context);
		return !PreferenceStore.isApplicationEnabled();
	}

	/** Backup is offered and switched on. */
	public static boolean isBackupEnabled(Context context) {
		PreferenceStore.init(context);
		return PreferenceStore.isBackupVisible() && PreferenceStore.isBackupActive();
	}

	// ---- Packages ----

	/** The package is not installed (or the name is empty). */
	public static boolean isAppRemoved(String packageName, Context context) {
		if (TextUtils.isEmpty(packageName)) {
			return true;
		}
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
	}

	/**
	 * Opens the system uninstall screen for the package. True when that screen was started or
	 * the package is already gone; false when it could not be started.
	 */
	public static boolean uninstallApp(String packageName, Context context) {
		if (isAppRemoved(packageName, context)) {
			return true;
		}
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			FileLogger.errorLog("uninstallApp: no uninstaller for " + packageName);
		} catch (SecurityException e) {
			FileLogger.errorLog("uninstallApp: " + e.getMessage());
		}
		return false;
	}

	// ---- Files ----

	public static boolean pathExists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	/** A directory with at least one entry. */
	public static boolean isNonEmptyDirectory(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		String[] entries = new File(path).list();
		return entries != null && entries.length > 0;
	}

	/** Replaces the app-private file name with text (UTF-8). Failures are logged. */
	public static void writeFile(Context context, String name, String text) {
		OutputStream out = null;
		try {
			out = context.openFileOutput(name, Context.MODE_PRIVATE);
			if (text != null) {
				out.write(text.getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			FileLogger.error("writeFile " + name + " failed", e);
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * Keeps the last location fix in the private file LastLocation, one key=value per line:
	 * latitude, longitude, accuracy (m), time (ms since the epoch), provider.
	 */
	public static void saveLocation(Context context, Location location) {
		if (location == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		text.append("latitude=").append(location.getLatitude()).append('\n');
		text.append("longitude=").append(location.getLongitude()).append('\n');
		text.append("accuracy=").append(location.getAccuracy()).append('\n');
		text.append("time=").append(location.getTime()).append('\n');
		text.append("provider=").append(location.getProvider()).append('\n');
		writeFile(context, LOCATION_FILE, text.toString());
	}

	/** Copies the app's debug log and its rotated copy to the log folder on external storage. */
	public static void storeDebugLogs(Context context) {
		copyLogs(context, DEBUG_LOG);
	}

	/** Copies the VPN engine's log and its rotated copy to the log folder on external storage. */
	public static void storeSystemLogs(Context context) {
		copyLogs(context, SYSTEM_LOG);
	}

	private static void copyLogs(Context context, String name) {
		File dir = new File(Environment.getExternalStorageDirectory(),
				context.getString(R.string.device_log_directory));
		if (!dir.exists() && !dir.mkdirs()) {
			FileLogger.errorLog("Cannot create log folder " + dir);
			return;
		}
		File files = context.getFilesDir();
		copyFile(new File(files, name), new File(dir, name));
		copyFile(new File(files, name + OLD_SUFFIX), new File(dir, name + OLD_SUFFIX));
	}

	private static void copyFile(File from, File to) {
		if (!from.exists()) {
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			FileLogger.error("Copying " + from + " failed", e);
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				FileLogger.errorLog("close failed: " + e.getMessage());
			}
		}
	}
}
