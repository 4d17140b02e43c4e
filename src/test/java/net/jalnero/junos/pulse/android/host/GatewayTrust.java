package net.jalnero.junos.pulse.android.host;

import java.io.FileOutputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import net.jalnero.hostchecker.nar.http.HttpNar;

/** Makes the JVM trust the stand-in gateway's self-signed certificate (WebView and HttpsURLConnection). */
public final class GatewayTrust {
    private GatewayTrust() {
    }

    public static void trust(Host host) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("gateway", host.gateway.getCertificate());
        try (FileOutputStream out = new FileOutputStream("target/gateway-trust.p12")) {
            store.store(out, "secret".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", "target/gateway-trust.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // the NAR server (started with HCService) installs its default factory; this one replaces it
        HttpNar.waitForPortFile();
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, null, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }
}
