package net.jalnero.junos.pulse.android.host;

import android.net.VpnService;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The host's VpnService.Builder: the platform parses the text forms of addresses with a libcore
 * call the JVM lacks (InetAddress.parseNumericAddress); here they are parsed by the JVM and handed
 * to the builder's InetAddress forms.
 */
@Implements(VpnService.Builder.class)
public class HostVpnBuilder {
    @RealObject
    private VpnService.Builder builder;

    private static InetAddress parse(String address) {
        try {
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Bad address " + address, e);
        }
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return builder.addAddress(parse(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        return builder.addRoute(parse(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        return builder.addDnsServer(parse(address));
    }
}
