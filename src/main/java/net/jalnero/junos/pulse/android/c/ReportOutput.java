package net.jalnero.junos.pulse.android.c;

/**
 * Identity server report response
 */
public final class ReportOutput {
    /**
     * An error message from the identity server.
     */
    public String message;
    
    /**
     * The number of seconds to wait before retrying the report.
     * -1 if not set.
     */
    public int retryDelaySeconds = -1;
}
