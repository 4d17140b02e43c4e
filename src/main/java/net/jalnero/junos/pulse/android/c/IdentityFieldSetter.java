package net.jalnero.junos.pulse.android.c;

/**
 * An ElementListener implementation used to set values in the IdentityResponse
 * structure from the identity server output.
 */
final class IdentityFieldSetter implements ElementListener
{
    /**
     * Constructs IdentityFieldSetter.
     * 
     * @param client IdentityClient object
     * @param response IdentityResponse to fill in
     */
    IdentityFieldSetter(IdentityClient client, IdentityResponse response)
    {
        this.client = client;
        this.response = response;
    }
    
    @Override
    public final void onElement(String name, String value)
    {
        if (name.equals("saml")) {
            response.saml = value;
        }
        else if (name.equals("registrationId")) {
            response.registrationId = value;
        }
        else if (name.equals("url")) {
            response.url = value;
        }
        else if (name.equals("retryDelaySeconds")) {
            response.retryDelaySeconds = Integer.parseInt(value);
        }
        else if (name.equals("message")) {
            response.message = value;
        }
        else if (name.equals("reportUrl")) {
            response.reportUrl = value;
        }
        
    }
    
    /**
     * IdentityClient object associated with this instance.
     */
    private IdentityClient client;
    
    /**
     * The response value.
     */
    private IdentityResponse response;
}
