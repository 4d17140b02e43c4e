/*
 * Checked exception for server errors; outside this class it can only be built around a cause.
 */
package net.jalnero.junos.pulse.android.error;

public final class ServerException extends Exception {

    private static final long serialVersionUID = -8632943860282991135L;

    private ServerException(String message) {
        super(message);
    }

    public ServerException(Throwable throwable) {
      super(throwable);
    }
}
