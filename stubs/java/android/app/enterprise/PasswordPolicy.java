package android.app.enterprise;

/**
 * Stand-in for the vendor enterprise password policy (android.app.enterprise): records the lock
 * delay it is given, in memory for the process, and answers true once it is recorded.
 */
public class PasswordPolicy {

	private static int passwordLockDelay = 0;

	PasswordPolicy() {
	}

	public boolean setPasswordLockDelay(int delay) {
		synchronized (PasswordPolicy.class) {
			passwordLockDelay = delay;
		}
		return true;
	}
}
