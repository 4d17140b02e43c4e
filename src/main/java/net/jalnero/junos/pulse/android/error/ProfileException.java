/*
 * Checked exception for profile errors; outside this class it can only be built around a cause.
 */
package net.jalnero.junos.pulse.android.error;

public final class ProfileException extends Exception {

    private static final long serialVersionUID = -8632943860282991135L;

    private ProfileException(String message) {
        super(message);
    }

    public ProfileException(Throwable throwable) {
      super(throwable);
    }
}
