package net.jalnero.junos.pulse.android.c;

/**
 * Identity server autoregister request. Values left null are not sent.
 */
public final class RegistrationRequest {
    /**
     * The autoregister URL of the identity server.
     */
    public String url;
    /**
     * The SIM serial number.
     */
    public String sim;
    /**
     * The phone's IMEI.
     */
    public String imei;
    /**
     * The device identifier.
     */
    public String deviceId;
    /**
     * The phone number.
     */
    public String msisdn;
    /**
     * The subscriber identity.
     */
    public String imsi;
    /**
     * Free text sent URL-encoded.
     */
    public String comments;
    /**
     * Parameters appended as given.
     */
    public String queryString;
    /**
     * More parameters appended as given.
     */
    public String extraQueryString;
}
