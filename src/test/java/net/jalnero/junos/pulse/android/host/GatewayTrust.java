package net.jalnero.junos.pulse.android.host;

import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import net.jalnero.hostchecker.nar.http.HttpNar;

import stubs.server.GatewayServer;

/** Trusts the gateway once the host check's NAR server, which installs its own TLS factory, is up. */
public final class GatewayTrust {
    private GatewayTrust() {
    }

    public static void trust(Host host) throws Exception {
        host.trustGateway();
        trust(host.gateway);
    }

    /** Waits for the NAR server's default TLS factory, then replaces it by one that trusts the gateway. */
    public static void trust(GatewayServer gateway) throws Exception {
        HttpNar.waitForPortFile();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("gateway", gateway.getCertificate());
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }
}
