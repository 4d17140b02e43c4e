package net.jalnero.junos.pulse.android.c;

/**
 * Define an exception class for use with the IdentityClient. When an exception
 * is thrown by the client, the caller can use the getCode() and getErrorType()
 * methods to retrieve information about the error.
 */
public final class IdentityException extends Exception
{
    /**
     * Constructor.
     * 
     * @param message message string
     * @param code error code
     * @param errorType type of error
     */
    public IdentityException(String message, int code, ErrorCode errorType)
    {
        super(message);
        this.code = code;
        this.errorType = errorType;
    }
    
    /**
     * Get the error code. Possible values:
     * 
     *   0: No HTTP response status applies to the error
     *   
     * The remaining values are the HTTP response status of the request.
     * 
     * @return error code
     */
    public final int getCode(){
        return code;
    }
    
    /**
     * Get the error type.
     * 
     * @return error type
     */
    public final ErrorCode getErrorType(){
        return errorType;
    }
    
    /**
     * Private fields (for internal use only).
     */
    private int code;
    private ErrorCode errorType;
    
    /**
     * serial version UID.
     */
    private static final long serialVersionUID = -8837765136346034094L;
}
