package net.jalnero.junos.pulse.android.c;

/**
 * The success/failure result sent to the identity server in a report.
 */
public enum ReportResult {
    SUCCESS,
    
    FAILURE,
}
