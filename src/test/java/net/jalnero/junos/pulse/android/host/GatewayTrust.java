package net.jalnero.junos.pulse.android.host;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import net.jalnero.hostchecker.nar.http.HttpNar;

/** Trusts the gateway once the host check's NAR server, which installs its own TLS factory, is up. */
public final class GatewayTrust {
    private GatewayTrust() {
    }

    public static void trust(Host host) throws Exception {
        host.trustGateway();
        // the NAR server (started with HCService) installs its default factory; this one replaces it
        HttpNar.waitForPortFile();
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, null, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }
}
