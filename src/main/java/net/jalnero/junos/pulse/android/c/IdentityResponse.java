package net.jalnero.junos.pulse.android.c;

/**
 * Identity server response
 */
public final class IdentityResponse {
    /**
     * The server URL.
     */
    public String url;
    /**
     * The SAML identity for the client.
     */
    public String saml;
    /**
     * The registration identity for the client.
     */
    public String registrationId;
    /**
     * The URL to use when reporting results.
     */
    public String reportUrl;
    /**
     * The redirect location returned by the identity server.
     */
    public String redirectUrl;
    /**
     * An error message from the identity server.
     */
    public String message;
    /**
     * The number of seconds to wait before retrying the autoregister.
     * -1 if not set.
     */
    public int retryDelaySeconds = -1;
}
