package android.app.enterprise;

/**
 * Stand-in for the vendor enterprise restriction policy (android.app.enterprise): records the
 * camera, Wi-Fi, Bluetooth and USB-debugging settings it is given, in memory for the process.
 * Each setter answers true once the setting is recorded.
 */
public class RestrictionPolicy {

	private static boolean cameraEnabled = true;
	private static boolean wifiAllowed = true;
	private static boolean bluetoothAllowed = true;
	private static boolean usbDebuggingEnabled = true;

	RestrictionPolicy() {
	}

	public boolean setCameraState(boolean enable) {
		synchronized (RestrictionPolicy.class) {
			cameraEnabled = enable;
		}
		return true;
	}

	public boolean allowWiFi(boolean allow) {
		synchronized (RestrictionPolicy.class) {
			wifiAllowed = allow;
		}
		return true;
	}

	public boolean allowBluetooth(boolean allow) {
		synchronized (RestrictionPolicy.class) {
			bluetoothAllowed = allow;
		}
		return true;
	}

	public boolean setUsbDebuggingEnabled(boolean enable) {
		synchronized (RestrictionPolicy.class) {
			usbDebuggingEnabled = enable;
		}
		return true;
	}
}
