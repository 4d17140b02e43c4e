package android.app.enterprise;

import android.content.ComponentName;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor enterprise security policy (android.app.enterprise): keeps, in memory for
 * the process, the encryption requirements each admin sets and the encryption state of the internal
 * storage and the storage card, and answers from that record. Storage starts unencrypted; turning
 * encryption on or off takes effect at once.
 */
public class SecurityPolicy {

	private static final Map<ComponentName, Boolean> requireDeviceEncryption = new HashMap<ComponentName, Boolean>();
	private static final Map<ComponentName, Boolean> requireStorageCardEncryption = new HashMap<ComponentName, Boolean>();
	private static boolean internalEncrypted = false;
	private static boolean externalEncrypted = false;

	SecurityPolicy() {
	}

	public boolean isInternalStorageEncrypted() {
		synchronized (SecurityPolicy.class) {
			return internalEncrypted;
		}
	}

	public boolean isExternalStorageEncrypted() {
		synchronized (SecurityPolicy.class) {
			return externalEncrypted;
		}
	}

	public void setInternalStorageEncryption(boolean encrypt) {
		synchronized (SecurityPolicy.class) {
			internalEncrypted = encrypt;
		}
	}

	public void setExternalStorageEncryption(boolean encrypt) {
		synchronized (SecurityPolicy.class) {
			externalEncrypted = encrypt;
		}
	}

	public boolean getRequireDeviceEncryption(ComponentName admin) {
		synchronized (SecurityPolicy.class) {
			return Boolean.TRUE.equals(requireDeviceEncryption.get(admin));
		}
	}

	public void setRequireDeviceEncryption(ComponentName admin, boolean require) {
		synchronized (SecurityPolicy.class) {
			requireDeviceEncryption.put(admin, require);
		}
	}

	public boolean getRequireStorageCardEncryption(ComponentName admin) {
		synchronized (SecurityPolicy.class) {
			return Boolean.TRUE.equals(requireStorageCardEncryption.get(admin));
		}
	}

	public void setRequireStorageCardEncryption(ComponentName admin, boolean require) {
		synchronized (SecurityPolicy.class) {
			requireStorageCardEncryption.put(admin, require);
		}
	}
}
