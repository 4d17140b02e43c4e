package net.jalnero.junos.pulse.android.core;

import android.app.admin.DevicePolicyManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.PasswordPolicy;
import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.SecurityPolicy;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.security.SecureRandom;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.service.RemoteService;

/**
 * The static devicePolicyManager and adminComponent are shared by all methods and refreshed by
 * most entry points. resetPassword and isExistingPasswordSufficient use them without refreshing,
 * so they rely on getDeviceAdminStatus having run first.
 */
public final class LockManager {
	
	// Lock and unlock result codes
	private static int LOCK_FAILED = 0;
	private static int LOCK_DONE = 1; 
	private static int LOCK_DELEGATED = 2; 
	private static int LOCK_PASSWORD_NOT_SUFFICIENT = 3; 
	private static int LOCK_LEGACY = 4; 
	private static int LOCK_STORAGE_ENCRYPTED = 5; 

	// Password and storage encryption policy status codes, see statusNames
	private static int RESULT_NOT_INITIALIZED = 0;
	private static int RESULT_APP_NOT_ENABLED = 1;
	private static int RESULT_INTERNAL_STORAGE_ENCRYPTED = 2;
	private static int RESULT_EXTERNAL_STORAGE_ENCRYPTED = 3;
	private static int RESULT_INTERNAL_EXTERNAL_STORAGE_ENCRYPTED = 4;
	private static int RESULT_IN_PROGRESS = 5;
	private static int RESULT_NOTIFICATION_SHOWN = 6;
	private static int RESULT_REQUEST_MADE = 7;
	private static int RESULT_NOT_REQUIRED = 8;
	private static int RESULT_DEVICE_ADMIN_NOT_ENABLED = 9;
	private static int RESULT_LOW_API_LEVEL = 10;
	private static int RESULT_PASSWORD_NOT_SUFFICIENT = 11;
	private static int RESULT_NOT_SUPPORTED_BY_OS = 12;
	private static int RESULT_ERROR_ENCOUNTERED = 13;
	private static int RESULT_PASSWORD_PROTECTED = 14;
	
	private static DevicePolicyManager devicePolicyManager = null;
	private static ComponentName adminComponent = null;
	/**
	 * Indexed by the RESULT_ codes, so the order must match values 0..14. A new code needs its
	 * name at the same index.
	 */
	public static final String[] statusNames = new String[] {
			"NotInitialized",
			"AppNotEnabled",         // 1
			"InternalStorageEncrypted",    // 2
			"ExternalStorageEncrypted",  // 3
			"InternalExternalStorageEncrypted", // 4
			"InProgress",           // 5
			"NotificationShown",    // 6
			"RequestMade",          // 7
			"NotRequired",          // 8
			"DeviceAdminNotEnabled",      // 9
			"LowApiLevel",                // 10
			"PasswordNotSufficient",      // 11
			"NotSupportedByOS",           // 12
			"ErrorEncountered",           // 13
			"PasswordProtected",          // 14
			 };

	// True while a reset of the screen password is in progress.
	// Set by resetPassword() and lockScreen(), cleared by clearPasswordResetPending().
	private static boolean passwordResetPending = false;

	/**
	 * Resets the screen lock password.  If the app is an active device admin,
	 * resets the password on the device.  Otherwise, delegates the resetting
	 * of the password to the remote service.
	 * @param context  Context of the caller
	 * @param password The password to reset
	 * @return Lock result code, see "LOCK_" constants above.
	 */
	public static int unlockScreen(Context context, String password) {
		// Logs only whether a password was given, never its value.
		FileLogger.debug("unlockScreen with password: " + !TextUtils.isEmpty(password));
		int status;
		// Besides the check, this refreshes devicePolicyManager and adminComponent, which
		// resetPassword uses.
		if (getDeviceAdminStatus(context) == LOCK_DONE) {
			status = resetPassword(context, password);
		} else {
			// Not an active device admin
			Intent serviceIntent = new Intent(context, RemoteService.class);
			serviceIntent.setFlags(29);
			serviceIntent.putExtra("action", 35);
			context.startService(serviceIntent);
			status = LOCK_DELEGATED;
		}
		// An empty password means unlock. The lock flag is cleared whether the reset was done here
		// or delegated. The timeout is restored only when done here.
		if ((status == LOCK_DONE ||	status == LOCK_DELEGATED) &&
				TextUtils.isEmpty(password)) {
			PreferenceStore.setDmLock(false);
			if (status == LOCK_DONE) {
				resetAutoLockMs(context);
			}
		}
		return status;
	}
	
	/**
	 * Locks the screen.  If the app is an active device admin, sets the provided
	 * password or a generated one when the existing password is not sufficient and
	 * locks the device with the DevicePolicyManager lockNow() method.  If the app is
	 * not a device admin, delegates the lock action to the remote service.
	 * @param context  Context of the caller
	 * @param password The password to use (empty to use existing or generate new)
	 * @param forceLock If true and no password provided then use a generated password
	 * @return Lock result code, see "LOCK_" constants above.
	 */
	public static int lockScreen(Context context, String password, boolean forceLock) { 
		int result = LOCK_FAILED;
		// This also refreshes the shared manager and component used by the rest of this branch.
		if (getDeviceAdminStatus(context) == LOCK_DONE) {
			boolean toResetPassword = true;
			if (isExistingPasswordSufficient()) {
				// Existing password is enough.
				toResetPassword = false;
			}

			if (toResetPassword) {
				if (TextUtils.isEmpty(password)) {
					// Empty password provided.
					if (forceLock) {
						FileLogger.debug("forceLock: Generate a random password.");
						password = generateRandomPassword(context);
					} else {
						FileLogger.debug("Lock command with empty password: existing password insufficient");
						return LOCK_PASSWORD_NOT_SUFFICIENT;
					}
				} else {
					FileLogger.debug("Locking device with server-provided password");
				}

				// Set before the call, so isPasswordResetPending() already reports true while the
				// password changes. It is cleared here only on failure; on success it stays set
				// until clearPasswordResetPending().
				passwordResetPending = true;
				if (!devicePolicyManager.resetPassword(password, 0)) {
					passwordResetPending = false;
					FileLogger.debug("lockScreen: resetPassword failed");
					return result;
				}
			} else {
				// No password change. Just lock the device.
				PreferenceStore.setLockKey("");
				FileLogger.debug("No password change, device locked with existing password");
			}
			// Disable USB debugging on devices with the Samsung restriction policy
			if (DeviceReport.hasEnterprisePolicy(235)) {
				try {
					EnterpriseDeviceManager edm = new EnterpriseDeviceManager(context);
					RestrictionPolicy restPolicy = edm.getRestrictionPolicy();
					restPolicy.setUsbDebuggingEnabled(false);
				} catch (SecurityException secex) {
					FileLogger.error("Security Exception in Samsung", secex);
				}
			}
			// Lock right away and store the previous maximum time to lock so that it can be restored later
			long autoLockMs = devicePolicyManager.getMaximumTimeToLock(null);
			FileLogger.debug("lockScreen calling lockNow toResetPassword=" + toResetPassword + " autoLockMs=" + autoLockMs);
			// A 1 ms timeout makes the screen lock again right after any wake until
			// resetAutoLockMs restores it.
			devicePolicyManager.setMaximumTimeToLock(adminComponent, 1);
			devicePolicyManager.lockNow();
			PreferenceStore.setDeviceLockTimestamp(System.currentTimeMillis());
			PreferenceStore.setAutoLockMs(autoLockMs);
			result = LOCK_DONE;
		} else if (TextUtils.isEmpty(password) && !forceLock) {
			FileLogger.debug("Lock command with empty password: legacy lock");
			return LOCK_LEGACY; 
		}
		else {
			FileLogger.debug("Legact Lock Triggered");
			Intent serviceIntent = new Intent(context, RemoteService.class);
			serviceIntent.setFlags(29);
			serviceIntent.putExtra("action", 36);
			context.startService(serviceIntent);
			result = LOCK_DELEGATED;
		}
		return result;
	}

	/**
	 * Checks the enforcement of the password policy and marks the status to be
	 * posted to the server when it changed.  If unsuccessful, prompts the user to
	 * change the password based on an input parameter.
	 * @param context Context of the caller
	 * @param prompt If true, then prompts user if policy not satisfied, otherwise does not prompt
	 * @return Status of password policy enforcement, see "RESULT_" constants above.
	 */
	public static int checkPasswordPolicyEnforcement(Context context, boolean prompt) {
		int result = checkPasswordPolicyEnforcementImpl(context, prompt);
		int priorResult = PreferenceStore.getPpEnforcementStatus();
		// A move from RESULT_REQUEST_MADE to RESULT_NOTIFICATION_SHOWN is not a change, so the
		// stored request survives a later check without a prompt and nothing is reposted. Example:
		// prior 7, current 6 leaves 7 stored.
		if (result != priorResult && (priorResult != RESULT_REQUEST_MADE || result != RESULT_NOTIFICATION_SHOWN)) {
			FileLogger.debug("checkPasswordPolicyEnforcement: status changed from " + priorResult + " to " + result);
			PreferenceStore.setPpEnforcementStatus(result);
			PreferenceStore.setPolicyStatusPosted(false);
		}
		return result;
	}
	
	/**
	 * Asks the remote service to post the policy compliance status to the
	 * server, unless it was already posted.
	 * 
	 * @param context
	 *            calling activity context
	 */
	public static void postPolicyComplianceStatus(Context context) {
		if (!PreferenceStore.isPolicyStatusPosted() && PreferenceStore.isApplicationEnabled()) {
			// Marked as posted before the service starts, so repeated calls start it once. It is
			// only posted again after a status change clears the flag.
			PreferenceStore.setPolicyStatusPosted(true);
			Intent serviceIntent = new Intent(context, RemoteService.class);
			serviceIntent.setFlags(29);
			serviceIntent.putExtra("action", 48);
			context.startService(serviceIntent);
			FileLogger.infoLog("postPolicyComplianceStatus called");
		}
	}

	/**
	 * Returns true if a reset of the screen password is in progress See
	 * resetPassword().
	 * 
	 * @return true if reset of password in progress.
	 */
	public static boolean isPasswordResetPending() {
		return passwordResetPending;
	}

	/**
	 * Resets the screen lock password.  Does not set an empty password if the
	 * storage is encrypted.  Adjusts password policy settings if needed
	 * to allow empty password.  Sets auto-lock to 1 msec and locks device if
	 * password is not empty.
	 * 
	 * @param context
	 *            Context of the caller
	 * @param passcode
	 *            The screen lock password to set
	 * @return Lock result code, see "LOCK_" constants above.
	 */
	private static int resetPassword(Context context, String passcode) {
		int rc = LOCK_FAILED;
		boolean srpon = PreferenceStore.isRequirePasscode();
		// An empty password is only set when the storage is not encrypted
		if (TextUtils.isEmpty(passcode)) {
			boolean encrypted = false;
			// If Samsung check if the internal/external storages are encrypted
			if (DeviceReport.hasEnterprisePolicy(236)) {
				try {
					EnterpriseDeviceManager edm = new EnterpriseDeviceManager(context);
					SecurityPolicy sPolicy = edm.getSecurityPolicy();
					if (sPolicy != null) {
						encrypted = sPolicy.isInternalStorageEncrypted() || sPolicy.isExternalStorageEncrypted();
					}
				} catch (Exception ex) {
					FileLogger.errorLog("resetPassword exception ex" + ex);
				}
			}
			// The platform check runs only when the enterprise check found no encryption.
			// ENCRYPTION_STATUS_ACTIVATING counts as encrypted.
			if (!encrypted && Build.VERSION.SDK_INT >= 11) {
				// Method on DevicePolicyManager added in API level 11
				int encryptionStatus = devicePolicyManager.getStorageEncryptionStatus();
				encrypted = (encryptionStatus == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVATING ||
						encryptionStatus == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE);
			}
			if (encrypted) {
				FileLogger.debug("resetPassword not attempted for an empty password as the device is encrypted");
				return LOCK_STORAGE_ENCRYPTED;
			} else {
				passcode = "";
			}
		}
		
		// Previous minimum length and quality, restored after the reset when a passcode is not required
		int oldMinimumLength = 1;
		int oldQuality = 0;
		
		// With a required passcode, the limits are lowered only for an empty passcode and are
		// re-applied through enforcePasswordPolicy below. Without one, they are always lowered and
		// then restored from the values read here.
		if (srpon) {
			// Allow an empty password
			if (TextUtils.isEmpty(passcode)) {
				devicePolicyManager.setPasswordMinimumLength(adminComponent, 0);
				devicePolicyManager.setPasswordQuality(adminComponent, 0);
				// Forces enforcePasswordPolicyImpl to re-apply the policy rather than return the
				// stored RESULT_PASSWORD_PROTECTED.
				PreferenceStore.setPolicyChanged(true);
			}
		} else {
			oldMinimumLength = devicePolicyManager.getPasswordMinimumLength(adminComponent);
			oldQuality = devicePolicyManager.getPasswordQuality(adminComponent);
			devicePolicyManager.setPasswordMinimumLength(adminComponent, 0);
			devicePolicyManager.setPasswordQuality(adminComponent, 0);
		}
		
		// Same rule as in lockScreen: set before the reset and cleared only if the reset fails.
		passwordResetPending = true;
		if (devicePolicyManager.resetPassword(passcode, 0)) {
			rc = LOCK_DONE;
		} else {
			passwordResetPending = false;
			FileLogger.debug("resetPassword: mDPM.resetPassword failed");
		}
		
		if (!TextUtils.isEmpty(passcode)) {
			// Lock right away and store the previous maximum time to lock so that it can be restored later
			long autoLockMs = devicePolicyManager.getMaximumTimeToLock(null);
			FileLogger.debug("resetPassword calling lockNow autoLockMs=" + autoLockMs);
			devicePolicyManager.setMaximumTimeToLock(adminComponent, 1);
			devicePolicyManager.lockNow();
			PreferenceStore.setDeviceLockTimestamp(System.currentTimeMillis());
			PreferenceStore.setAutoLockMs(autoLockMs);
		}
		// if passcode is "" then enforce the password policy again
		if (srpon) {
			if (TextUtils.isEmpty(passcode)) {
				enforcePasswordPolicy(context, true);
				postPolicyComplianceStatus(context);
			}
		} else {
			devicePolicyManager.setPasswordMinimumLength(adminComponent, oldMinimumLength);
			devicePolicyManager.setPasswordQuality(adminComponent, oldQuality);
		}
		// Enable USB debugging again on devices with the Samsung restriction policy
		if (TextUtils.isEmpty(passcode)) {
			if (DeviceReport.hasEnterprisePolicy(235)) {
				try {
					EnterpriseDeviceManager edm = new EnterpriseDeviceManager(context);
					RestrictionPolicy restPolicy = edm.getRestrictionPolicy();
					restPolicy.setUsbDebuggingEnabled(true);
				} catch (SecurityException secex) {
					FileLogger.error("Security Exception in resetPassword", secex);
				}
			}
		}
		return rc;
	}

	/**
	 * Clears the flag indicating that a screen lock password reset is in progress
	 * See passwordResetPending
	 */
	public static void clearPasswordResetPending()
	{
		passwordResetPending = false;
	}
	
	/**
	 * Initializes the device policy manager and enforces the password and
	 * storage encryption policies if the app is an active device admin.
	 * 
	 * @param context
	 *            calling activity context
	 */
	public static void initializeLockManager(Context context)
	{
		try
		{
			if (DeviceReport.isSdkVersionAtLeast8()) {
				// DevicePolicyManager added in API level 8
				devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
				adminComponent = PreferenceStore.getAdminComponent();
				if(devicePolicyManager.isAdminActive(adminComponent)) {
					// A SIM lock skips both the password and the storage encryption policies.
					if (PreferenceStore.isSimLock() == false) {
						FileLogger.debug("initializeLockManager: enforcing policy");
						enforcePasswordPolicy(context, true);
						enforceStorageEncryptionPolicy(context, true);
						postPolicyComplianceStatus(context);
					} else {
						FileLogger.debug("initializeLockManager: isSimLock, password policy not enforced");
					}
				} else {
					FileLogger.debug("initializeLockManager: DA not active");
				}
			} else {
				FileLogger.debug("initializeLockManager: not MDM capabale");
			}
		} catch (Exception ex) {
			FileLogger.errorLog("initializeLockManager exception " + ex);
		}
	}
	
	/**
	 * Applies the password policy settings like the complexity/length/age/wipe and
	 * checks the password against them.  If the enforcement status changed from the
	 * prior status, then stores the status and marks it to be posted to the server.
	 * See enforcePasswordPolicyImpl().
	 * 
	 * @param context
	 *            Context of the caller
	 * @param prompt
	 *            If true then prompts the user to change password, otherwise does not prompt
	 */
	public static void enforcePasswordPolicy(Context context, boolean prompt) {
		int currStatus = enforcePasswordPolicyImpl(context, prompt);
		int priorStatus = PreferenceStore.getPpEnforcementStatus();
		// Same rule as checkPasswordPolicyEnforcement. Because the impl ends by calling that
		// method, the status is usually already stored and equal here.
		if (currStatus != priorStatus && (priorStatus != RESULT_REQUEST_MADE || currStatus != RESULT_NOTIFICATION_SHOWN)) {
			FileLogger.debug("enforcePasswordPolicy: status changed from " + priorStatus + " to " + currStatus);
			PreferenceStore.setPpEnforcementStatus(currStatus);
			PreferenceStore.setPolicyStatusPosted(false);
		}
		// Cleared on every return path of the impl, including early returns and errors. Settings
		// are applied again only when the flag is set anew.
		PreferenceStore.setPolicyChanged(false);
	}
	
	/**
	 * Restores the automatic screen lock timeout after a lock or reset, using the
	 * policy value when a passcode is required and the stored value otherwise.
	 * @param context Context of the caller
	 */
	public static void resetAutoLockMs(Context context) {
		// -1 means nothing to restore; it is stored after a successful restore so later calls do
		// nothing. With a required passcode, the policy minutes win over the stored value.
		// Example: 5 minutes gives 300000 ms.
		long autoLockMs = PreferenceStore.getAutoLockMs();
		if (autoLockMs >= 0) {
			if ((PreferenceStore.isRequirePasscode())) {
			    autoLockMs = PreferenceStore.getPpAutoLock() * 60 * 1000;
				FileLogger.debug("resetAutoLockMs policy autoLockMs=" + autoLockMs);
			} else {
		        FileLogger.debug("resetAutoLockMs stored autoLockMs=" + autoLockMs);
			}
			// Timeouts of 10 seconds or less are raised to 2 minutes
			if (autoLockMs > 0 && autoLockMs <= 1000*10) {
				autoLockMs = 120 * 1000;
				FileLogger.debug("resetAutoLockMs reset autoLockMs=" + autoLockMs);
			}
			// Obtained lazily because this may run before any other entry point has set the
			// manager.
			if (devicePolicyManager == null && DeviceReport.isSdkVersionAtLeast8()) {
				// DevicePolicyManager added in API level 8
				devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
				adminComponent = PreferenceStore.getAdminComponent();
			}
			if (devicePolicyManager != null) {
				// When not active, the stored value is kept, so a later call can still restore it.
				if (!devicePolicyManager.isAdminActive(adminComponent)) {
					FileLogger.debug("resetAutoLockMs DM not active");
				} else {
					devicePolicyManager.setMaximumTimeToLock(adminComponent, autoLockMs);
					PreferenceStore.setAutoLockMs(-1); 
				}
			} else {	
				FileLogger.debug("resetAutoLockMs mDPM=null for autoLockMs=" + autoLockMs);
			}
		}
	}
	
	/**
	 * Enforces the storage encryption policy and, if the status changed, stores
	 * the status and marks it to be posted to the server.
	 * See enforceStorageEncryptionPolicyImpl().
	 * @param context Context of caller
	 * @param prompt If true then prompts the user to start encryption
	 */
	public static void enforceStorageEncryptionPolicy(Context context, boolean prompt) {
		int currStatus = enforceStorageEncryptionPolicyImpl(context, prompt);
		int priorStatus = PreferenceStore.getStorageEncryptionStatus();
		// Unlike the password status, every change is stored here, including RESULT_REQUEST_MADE
		// to RESULT_NOTIFICATION_SHOWN.
		if (currStatus != priorStatus) {
			FileLogger.debug("enforceStorageEncryptionPolicy status changed from " + PreferenceStore.getStorageEncryptionStatus() + " to " + currStatus);
			PreferenceStore.setStorageEncryptionStatus(currStatus);
			PreferenceStore.setPolicyStatusPosted(false);
		}
	}
	
	/**
	 * Returns LOCK_DONE if the app is an active device admin and can lock the
	 * device itself, otherwise LOCK_DELEGATED.
	 * @param context Context of the caller
	 * @return LOCK_DONE or LOCK_DELEGATED
	 */
        private static int getDeviceAdminStatus(Context context) {
            int status;
            boolean active = false;
            // Below API level 8, the answer is LOCK_DELEGATED and the shared manager is left
            // unchanged.
            if (DeviceReport.isSdkVersionAtLeast8()) {
                devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                adminComponent = PreferenceStore.getAdminComponent();
                active = devicePolicyManager.isAdminActive(adminComponent);
            }
            status = active ? LOCK_DONE : LOCK_DELEGATED;
            return status;
        }

	/**
	 * Returns true if the existing password is sufficient for the current password
	 * requirements, or at least for a non-empty password if none are set.
	 * @return true if existing password is sufficient
	 */
	private static boolean isExistingPasswordSufficient() {
		boolean sufficient = false;
		try {
			// The null admin reads the strictest values across all device admins. When none is
			// set, this admin's own values must be 0 as well, so it briefly requires length 1 and
			// PASSWORD_QUALITY_SOMETHING to test whether any password exists, then puts both back
			// to 0. Any exception answers false, which makes lockScreen set a new password.
			if (devicePolicyManager.getPasswordMinimumLength(null) > 0 || devicePolicyManager.getPasswordQuality(null) > 0) {
				// A minimum length or quality is already set
				sufficient = devicePolicyManager.isActivePasswordSufficient();
			} else {
				devicePolicyManager.setPasswordMinimumLength(adminComponent, 1);
				devicePolicyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
				sufficient = devicePolicyManager.isActivePasswordSufficient();
				devicePolicyManager.setPasswordMinimumLength(adminComponent, 0);
				devicePolicyManager.setPasswordQuality(adminComponent, 0);
			}
		} catch (Exception ex) {
			FileLogger.errorLog("isExistingPasswordSufficient: ex=" + ex);
			sufficient = false;
		}
	    return sufficient;
	}

	/**
	 * Implementation for checkPasswordPolicyEnforcement().
	 * Checks whether the existing password meets the policy and if not then sets
	 * a notification.
	 * @param context   Context of the caller
	 * @param prompt If true then prompts the user to change password, otherwise does not prompt
	 * @return Status of the password policy enforcement.
	 */
	private static int checkPasswordPolicyEnforcementImpl(Context context, boolean prompt) {
		int retval = 0;
		boolean isSrpOn;

		// If App Control isn't enabled, treat policy as enforced
		if (!PreferenceStore.isApplicationEnabled()) {
			return RESULT_APP_NOT_ENABLED;
		}

		// If a passcode is not required, remove the password notification (7)
		isSrpOn = PreferenceStore.isRequirePasscode();
		if (!isSrpOn) {
				PulseNotifications.removeNotification(context, 7);
				return RESULT_NOT_REQUIRED;
		}

       		PreferenceStore.getPpEnforcementStatus();  

		try {
			if (DeviceReport.isSdkVersionAtLeast8()) {
				// DevicePolicyManager added in API level 8
				devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
				adminComponent = PreferenceStore.getAdminComponent();
				if (!devicePolicyManager.isAdminActive(adminComponent)) {
					// Not the active device admin
					retval = RESULT_DEVICE_ADMIN_NOT_ENABLED;
				} else {
					boolean active = devicePolicyManager.isActivePasswordSufficient();
				    if (active) {
						// the password satisfies the policy, remove the password notification
						PulseNotifications.removeNotification(context, 7); 
						retval = RESULT_PASSWORD_PROTECTED;
					} else {
						PulseNotifications.addNotification(context, 7, 0);
						// A SIM lock suppresses the prompt, but the notification added above stays
						// and the result is RESULT_NOTIFICATION_SHOWN.
						if (prompt && !PreferenceStore.isSimLock()){
							retval = RESULT_REQUEST_MADE;
							Intent setPasswordIntent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
							setPasswordIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(setPasswordIntent);
						} else {
						    retval = RESULT_NOTIFICATION_SHOWN;
						}
						
					}
				}
			} else {
				retval = RESULT_LOW_API_LEVEL;
			}
		 } catch (Exception ex) {
			retval = RESULT_ERROR_ENCOUNTERED;
			FileLogger.debug("checkPasswordPolicyEnforcementImpl: " + ex);
		}
		return retval;
	}

	/**
	 * Generates a random password with minimum length 6 characters that meets
	 * the current password requirements.  Used when the server requests the app
	 * to lock the screen and an empty password is set in the request.
	 *
	 * @return The generated password.
	 */
	private static String generateRandomPassword(Context context) {
		// Rules: length is the policy minimum if it lies in 6..32, otherwise 6. Example: a minimum
		// of 4 or 40 gives 6. Each round picks one of four classes at random and appends from it
		// only while length remains or one of its minimums is unmet. The result can therefore be
		// longer than the target when minimums are still pending. MAX_PASSWORD_LEN is only the
		// buffer's initial capacity.
		String password = null;
		try {
			int apiLevel = Build.VERSION.SDK_INT;
			devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			int minLength = devicePolicyManager.getPasswordMinimumLength(null);
			int quality = devicePolicyManager.getPasswordQuality(null); 
			int minLetters = 0;
			int minLowercase = 0;
			int minUppercase = 0;
			int minNonletter = 0;
			int minNumeric = 0;
			int minSymbols = 0;
			if (apiLevel >= 11) {
				// Methods on DevicePolicyManager added in API level 11
				minLetters = devicePolicyManager.getPasswordMinimumLetters(null);
				minLowercase = devicePolicyManager.getPasswordMinimumLowerCase(null);  // API level 11
				minUppercase = devicePolicyManager.getPasswordMinimumUpperCase(null);  // API level 11
				minNonletter = devicePolicyManager.getPasswordMinimumNonLetter(null);  // API level 11
				minNumeric = devicePolicyManager.getPasswordMinimumNumeric(null);      // API level 11
				minSymbols = devicePolicyManager.getPasswordMinimumSymbols(null);      // API level 11
			}
			// Quality raises zero minimums to 1 for each class it implies. COMPLEX needs a letter,
			// a digit and a symbol; ALPHANUMERIC needs a letter and a digit.
			if (quality == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX) {
				if (minLetters == 0) {
					minLetters = 1;
				}
				if (minNumeric == 0) {
					minNumeric = 1;
				}
				if (minSymbols == 0) {
					minSymbols = 1;
				}
			}
			else if (quality == DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC) {
				if (minLetters == 0) {
					minLetters = 1;
				}
				if (minNumeric == 0) {
					minNumeric = 1;
				}
			}
			else if (quality == DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC) {
				if (minLetters == 0) {
					minLetters = 1;
				}
			}
			else if (quality == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC) {
				if (minNumeric == 0) {
					minNumeric = 1;
				}
			}
			final String pw = ".,=@#$%&*!:+-?";
			final int len = pw.length();
			// make it long enough
			final int MAX_PASSWORD_LEN = 64;
			StringBuffer sb = new StringBuffer(MAX_PASSWORD_LEN);
			SecureRandom rand = new SecureRandom();
			final int MIN_PASSWORD_LEN = 6;
			// a policy minimum length between 6 and 32 is used as is
			int charsLeft = (minLength >= MIN_PASSWORD_LEN && minLength <= 32) ? minLength : MIN_PASSWORD_LEN; 
			while (true) {
				int ri = rand.nextInt(4);
				// An upper-case letter counts toward both minLetters and minUppercase; a
				// lower-case letter counts toward minLetters and minLowercase. Digits and symbols
				// both count toward minNonletter.
				if (ri == 0 && (charsLeft > 0 || minLetters > 0 || minUppercase > 0)) {
					sb.append((char) ('A' + rand.nextInt(26)));
					--minLetters;
					--minUppercase;
				}
				else if (ri == 1 && (charsLeft > 0 || minLetters > 0 || minLowercase > 0)) {
					sb.append((char) ('a' + rand.nextInt(26)));
					--minLetters;
					--minLowercase;
				}
				else if (ri == 2 && (charsLeft > 0 || minNumeric > 0 || minNonletter > 0)) {
					sb.append((char) ('0' + rand.nextInt(10)));
					--minNumeric;
					--minNonletter;
				}
				else if (ri == 3 && (charsLeft > 0 || minSymbols > 0 || minNonletter > 0)) {
					sb.append(pw.charAt(rand.nextInt(len)));
					--minSymbols;
					--minNonletter;
				}
				else {
					// no character added in this round
					continue;
				}
				// Only reached when a character was appended, since empty rounds continue above.
				--charsLeft;
				if (charsLeft <= 0 && minLetters <= 0 && minLowercase <= 0 && minUppercase <= 0 &&
						minNonletter <= 0 && minNumeric <= 0 && minSymbols <= 0) {
					break;
				}
			}
			password = sb.toString();
		} catch (Exception ex) {
			FileLogger.debug("generateRandomPassword exception: " + ex);
			// Any exception yields the current time in milliseconds as a decimal string.
			password = String.valueOf(System.currentTimeMillis());
		};
		return password;
	}
	
	/**
	 * Check for various password policy settings and apply them on the device when
	 * the policy changed, then checks the password against them.
	 * See checkPasswordPolicyEnforcement().
	 * 
	 * @param context Context of the caller
	 * @param prompt If true then prompts the user to change password, otherwise does not prompt
	 * @return Status of the password policy enforcement.
	 */
	private static int enforcePasswordPolicyImpl(Context context, boolean prompt) {
		int retval;
		// If Pulse App Control isn't enabled, treated policy as enforced
		if (!PreferenceStore.isApplicationEnabled()) {
			return RESULT_APP_NOT_ENABLED;
		}
		retval = PreferenceStore.getPpEnforcementStatus();

		/**
		 * Nothing to do if the policy did not change and the device
		 * is already password protected.
		 */
		if(!PreferenceStore.isPolicyChanged() && retval == RESULT_PASSWORD_PROTECTED) {
			return retval;
		} 
	
		try {
			int apiLevel = Build.VERSION.SDK_INT; 
			if (DeviceReport.isSdkVersionAtLeast8()) {
				// DevicePolicyManager added in API level 8
				devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
				adminComponent = PreferenceStore.getAdminComponent();
				if (!devicePolicyManager.isAdminActive(adminComponent)) {
					// Not the active device admin
					return RESULT_DEVICE_ADMIN_NOT_ENABLED;
				}
				// Settings are written only on a policy change; otherwise only the password check
				// below runs.
				if (PreferenceStore.isPolicyChanged()) {
					if (PreferenceStore.isRequirePasscode()) {
						// Minimum length is at least 1
						int lenCode = PreferenceStore.getPpCodeLength();
						// A zero or negative length is raised to 1 so that a password is always
						// required.
						if (lenCode <= 0) {
							lenCode = 1;
						}
						devicePolicyManager.setPasswordMinimumLength(adminComponent, lenCode);
						int complexChars = PreferenceStore.getPpComplexChars();
						// A positive count selects COMPLEX quality on API 11 and above and
						// ALPHANUMERIC below it. The same count becomes the minimum of
						// non-letters.
						if (complexChars > 0) {
							if (apiLevel >= 11) {
								// Method on DevicePolicyManager added in API level 11
								devicePolicyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_COMPLEX);
							} else {
								devicePolicyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
							}
						}
						else if (PreferenceStore.isPpAlphaNumeric()) {
							devicePolicyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
						}
						else {
							PreferenceStore.isPpSimpleValue();
							devicePolicyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
						}
						Resources res = context.getResources();
						if (res.getBoolean(R.bool.is_grace_period_supported)) {
							// Grace period through the Samsung password policy
							if (DeviceReport.hasEnterprisePolicy(237)) {
								try {
									EnterpriseDeviceManager edm = new EnterpriseDeviceManager(context);
									PasswordPolicy passwordPolicy = edm.getPasswordPolicy();
									if (passwordPolicy != null) {
										passwordPolicy.setPasswordLockDelay(PreferenceStore.getPpGracePeriod());
									}
								} catch (Exception ex) {
									FileLogger.errorLog("enforcePasswordPolicyImpl: setPasswordLockDelay Exception: " + ex);
								}
							}
						}
						// Minutes to milliseconds. Example: 5 gives 300000. A value of 0 means no
						// limit.
						long autoLockMs = PreferenceStore.getPpAutoLock()*60*1000; 
						devicePolicyManager.setMaximumTimeToLock(adminComponent, autoLockMs);
						devicePolicyManager.setMaximumFailedPasswordsForWipe(adminComponent, PreferenceStore.getPpFailedTry());

						if (apiLevel >= 11) {
							// Methods on DevicePolicyManager added in API level 11
							devicePolicyManager.setPasswordMinimumNonLetter(adminComponent, complexChars);

							// Allows last N passwords to not be re-used
							devicePolicyManager.setPasswordHistoryLength(adminComponent, PreferenceStore.getPpCodeHistory());
							
							// Days to milliseconds; one day is 86400000 ms.
							long expirationTimeoutMs = PreferenceStore.getPpCodeAge()*60*60*24* 1000L;
							devicePolicyManager.setPasswordExpirationTimeout(adminComponent, expirationTimeoutMs);
						}
					} else {
						devicePolicyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
						devicePolicyManager.setPasswordMinimumLength(adminComponent, 1);
					}
				}
				// This goes through the public wrapper, so the new status is stored and marked for
				// posting before enforcePasswordPolicy compares it.
				retval = checkPasswordPolicyEnforcement(context, prompt);				
			} else {
				retval = RESULT_LOW_API_LEVEL;
			}
		 } catch (Exception ex) {
			retval = RESULT_ERROR_ENCOUNTERED;
			FileLogger.debug("enforcePasswordPolicyImpl: " + ex);
		}
		return retval;
	}
	
	/**
	 * Return a code indicating the status of the storage encryption policy: storage
	 * encrypted, encryption requested, or password or encryption missing.
	 * @param context Context of the caller
	 * @param prompt If true then prompts the user to start encryption
	 * @return Status of the storage encryption policy, see "RESULT_" constants above.
	 */
	private static int enforceStorageEncryptionPolicyImpl(Context context, boolean prompt) {
		int retval;
		// If Pulse App Control isn't enabled, treat policy as enforced
		if (!PreferenceStore.isApplicationEnabled()) {
			return RESULT_APP_NOT_ENABLED;
		}
		PreferenceStore.getStorageEncryptionStatus();
		try {
			if (DeviceReport.isSdkVersionAtLeast8()) {
				// DevicePolicyManager added in API level 8
				devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
				adminComponent = PreferenceStore.getAdminComponent();
				if (!devicePolicyManager.isAdminActive(adminComponent)) {
					// Not the active device admin
					return RESULT_DEVICE_ADMIN_NOT_ENABLED;
				}
				if (PreferenceStore.isRequireEncryption()) {
					if (DeviceReport.hasEnterprisePolicy(236)) {
						// Samsung has separate internal and external storage encryption policy settings
						try {
							EnterpriseDeviceManager edm = new EnterpriseDeviceManager(context);
							SecurityPolicy sPolicy = edm.getSecurityPolicy();
							if (sPolicy != null) {
								String externalStorageState = Environment.getExternalStorageState();
								// External storage counts only when it is mounted writable.
								// Otherwise encrypted internal storage alone is full compliance.
								boolean externalStorageWritable = (Environment.MEDIA_MOUNTED.equals(externalStorageState) &&
																				          !Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState));
								boolean internalEncryptionStatus = sPolicy.isInternalStorageEncrypted();
								boolean externalEncryptionStatus = externalStorageWritable && sPolicy.isExternalStorageEncrypted();
								// 8: storage notification
								if (internalEncryptionStatus && externalEncryptionStatus) {
									PulseNotifications.removeNotification(context, 8);
									return RESULT_INTERNAL_EXTERNAL_STORAGE_ENCRYPTED;
								}
								if (internalEncryptionStatus && !externalStorageWritable) {
									PulseNotifications.removeNotification(context, 8);
									return RESULT_INTERNAL_STORAGE_ENCRYPTED;
								}
								// Encryption is requested only when a password quality and length
								// are set and the current password meets them; otherwise the
								// result is RESULT_PASSWORD_NOT_SUFFICIENT.
								if (devicePolicyManager.getPasswordQuality(adminComponent) != DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED &&
										devicePolicyManager.getPasswordMinimumLength(adminComponent) != 0 && devicePolicyManager.isActivePasswordSufficient()) {
									// Request requiring device encryption
									if (!internalEncryptionStatus) {
										if (!sPolicy.getRequireDeviceEncryption(adminComponent)) {
											sPolicy.setRequireDeviceEncryption(adminComponent, true);
										}
                                                                              // Without a prompt, encryption is only required, not
                                                                              // started.
                                                                              if (prompt) {
                                                                                 sPolicy.setInternalStorageEncryption(true);
                                                                               }
									}
									if (externalStorageWritable && !externalEncryptionStatus) {
										try {
											if (!sPolicy.getRequireStorageCardEncryption(adminComponent)) {
											    sPolicy.setRequireStorageCardEncryption(adminComponent, true);
											}
                                                                                if(prompt){
                                                                                    sPolicy.setExternalStorageEncryption(true);
                                                                                }
										} catch (Exception ex) {
											FileLogger.error("Security Exception in Samsung: ", ex);
										}
									}
									PulseNotifications.addNotification(context, 8, 1);
									if (internalEncryptionStatus) {
										retval = RESULT_INTERNAL_STORAGE_ENCRYPTED;
									} else if (externalEncryptionStatus) {
										retval = RESULT_EXTERNAL_STORAGE_ENCRYPTED;
									} else {
										retval = RESULT_NOTIFICATION_SHOWN;
									}
									FileLogger.debug("enforceStorageEncryptionPolicyImpl Samsung status=" + retval + " internalEncrypted=" + internalEncryptionStatus + " externalEncrypted=" + externalEncryptionStatus + " externalWritable=" + externalStorageWritable);
									return retval;
								}
								return RESULT_PASSWORD_NOT_SUFFICIENT;
							}
							// A null policy, or either error caught below, falls through to the
							// platform check that follows.
							FileLogger.errorLog("enforceStorageEncryptionPolicyImpl sPolicy=null");
						} catch (SecurityException se) {
							FileLogger.error("Security Exception in Samsung: ", se);
						} catch (NoSuchMethodError me) {
							// NoSuchMethodError is an Error, so the outer catch of Exception would
							// not handle it.
							FileLogger.error("NoSuchMethodError in Samsung: ", me);
						}
					} else {
						FileLogger.debug("isSamsungCapable false for SECURITY_POLICY. apiLevel=" + Build.VERSION.SDK_INT);
					}
					
					if (Build.VERSION.SDK_INT >= 11) {
						// Methods on DevicePolicyManager added in API level 11
						int encryptionStatus = devicePolicyManager.getStorageEncryptionStatus();
						// ENCRYPTION_STATUS_INACTIVE, the remaining case, leads to the request
						// below.
						if (encryptionStatus == DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED) {
							retval = RESULT_NOT_SUPPORTED_BY_OS;
						} else if (encryptionStatus == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVATING) {
							PulseNotifications.removeNotification(context, 8);
							retval = RESULT_IN_PROGRESS;
						}
						else if (encryptionStatus == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE) {
							PulseNotifications.removeNotification(context, 8);
							retval = RESULT_INTERNAL_STORAGE_ENCRYPTED;
						}
						else {
							// Same password precondition as the enterprise branch above.
							if (devicePolicyManager.getPasswordQuality(adminComponent) != DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED &&
								devicePolicyManager.getPasswordMinimumLength(adminComponent) != 0 &&	devicePolicyManager.isActivePasswordSufficient()) {
								// Request requiring device encryption
								if (!devicePolicyManager.getStorageEncryption(adminComponent)) {
									devicePolicyManager.setStorageEncryption(adminComponent, true);
								}
								PulseNotifications.addNotification(context, 8, 0);
								if (prompt) {
									Intent startEncryptionIntent = new Intent(DevicePolicyManager.ACTION_START_ENCRYPTION);
									startEncryptionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(startEncryptionIntent);
									retval = RESULT_REQUEST_MADE;
								} else {
								    retval = RESULT_NOTIFICATION_SHOWN;
								}
							} else {
								retval = RESULT_PASSWORD_NOT_SUFFICIENT;
							}
						}
					} else {
						retval = RESULT_LOW_API_LEVEL;
					}
				} else {
					PulseNotifications.removeNotification(context, 8);
					retval = RESULT_NOT_REQUIRED;
				}  
			} else {
				retval = RESULT_LOW_API_LEVEL;
			}
			
		} catch (Exception ex) {
			retval = RESULT_ERROR_ENCOUNTERED;
			FileLogger.debug("enforceStorageEncryptionPolicyImpl: " + ex);
		}
		return retval;
	}
}
