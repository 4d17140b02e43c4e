package net.jalnero.junos.pulse.android.c;

/**
 * Type of an identity server error.
 */
public enum ErrorCode
{
    /**
     * The function call had one or more bad parameters.
     */
    kBadParam,
    
    /**
     * Authorization failure. Retrieve additional error information from the
     * returned exception.
     */
    kAuthFailure,

    /**
     * Server-side error. Retrieve additional error information from the
     * returned exception.
     */
    kError,
    
    /**
     * Network error.
     */
    kNetworkError,
    
    /**
     * The request resulted in a redirect. 
     */
    kRedirect,
}
