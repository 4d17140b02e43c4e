package net.jalnero.junos.pulse.android.c;

/**
 * An ElementListener implementation used to set values in the ReportOutput
 * structure from the identity server output.
 */
final class ReportFieldSetter implements ElementListener {
    /**
     * Constructs ReportFieldSetter.
     * 
     * @param client IdentityClient object
     * @param output ReportOutput to fill in
     */
    ReportFieldSetter(IdentityClient client, ReportOutput output) {
        this.client = client;
        this.output = output;
    }
    
    @Override
    public final void onElement(String name, String value) {
        if (name.equals("message")) {
            output.message = value;
        }
        else if (name.equals("retryDelaySeconds")) {
            output.retryDelaySeconds = Integer.parseInt(value);
        }
    }
    
    /**
     * IdentityClient object associated with this instance.
     */
    private IdentityClient client;
    
    /**
     * The output value.
     */
    private ReportOutput output;
}
