/*
 * Loads a client certificate and a PKCS#8 RSA private key from two files, stores them in an
 * in-memory BKS key store and turns them into key managers. Those key managers go to the AppState
 * sink, into a TLS context set as the HttpsURLConnection default, and to TrustAllSocketFactory
 * through the package-visible keyManagers field. fetch then sends one GET with redirects disabled
 * over a fresh Apache client and returns the Location header, made absolute against the server
 * origin when relative. It also copies each Set-Cookie header into the WebView CookieManager. The
 * constructor does all key loading, so fetch relies on it having succeeded.
 */
package net.jalnero.junos.pulse.android.http2;

import android.os.Build;
import android.webkit.CookieManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.jalnero.junos.pulse.android.AppState;
import net.jalnero.junos.pulse.android.core.FileLogger;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public final class CertificateClient {

    private static final String TAG = "CertificateHttpClient";
    private Certificate certificate;
    private HttpParams httpParams;
    private ClientConnectionManager connectionManager;
    private DefaultHttpClient httpClient;
    private String url;
    /**
     * Package-visible so TrustAllSocketFactory can read it when it builds its TLS context; set by
     * the constructor.
     */
    KeyManager keyManagers[];
    private String certPath;
    private String keyPath;
    private AppState keyManagerSink;
    private String userAgent;
    private HttpGet httpGet;
    private SchemeRegistry schemeRegistry;
    private SSLContext sslContext;
    private String baseUrl;
    private String cookie = "";

    /**
     * Every failure while reading or parsing the files, or while building the key store and TLS
     * context, reaches the caller wrapped in a plain Exception.
     */
    public CertificateClient(String url, String certPath, String keyPath, AppState keyManagerSink, String userAgent, String cookie) throws Exception {
        httpGet = new HttpGet();
        this.cookie = cookie;
        this.url = url;
        this.certPath = certPath;
        this.keyPath = keyPath;
        this.keyManagerSink = keyManagerSink;
        // The suffix marks requests sent by this client; fetch sends it as the http.useragent
        // parameter.
        this.userAgent = userAgent + " CertClient";
        int idx = url.indexOf("https://");

        if (idx >= 0) {
            String tempBaseUrl = url.substring(idx + 8);
            FileLogger.debug(tempBaseUrl);
            idx = tempBaseUrl.indexOf("/");

            if (idx >= 0) {
                baseUrl = "https://" + tempBaseUrl.substring(0, idx);
            } else {
                baseUrl = "https://" + tempBaseUrl;
            }

            FileLogger.debug(baseUrl);
        }

        InputStream inStream = null;
        try {
            inStream = new FileInputStream(new File(this.certPath));
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            certificate = cf.generateCertificate(inStream);
            FileLogger.debug(certificate.getType());
            FileLogger.debug(certificate.getClass().getName());
            File keyFile = new File(this.keyPath);
            long keyLength = keyFile.length();
            // The key file must hold raw DER PKCS#8 bytes, which is what PKCS8EncodedKeySpec
            // parses; the buffer is sized from the file length.
            byte[] keyBytes = new byte[(int) keyLength];
            // The certificate stream is closed before the variable is reused, since finally only
            // closes the stream the variable holds last.
            inStream.close();
            inStream = new FileInputStream(keyFile);
            inStream.read(keyBytes);
            PrivateKey privateKey = null;
            KeyFactory keyFactory = null;

            // The platform's provider parses the key: from Android 9 on, the BouncyCastle ("BC")
            // provider no longer offers KeyFactory RSA to apps targeting API 28 or later.
            keyFactory = KeyFactory.getInstance("RSA");

            PKCS8EncodedKeySpec pkspec = new PKCS8EncodedKeySpec(keyBytes);
            privateKey = keyFactory.generatePrivate(pkspec);

            // load(null, ...) creates an empty key store in memory; nothing is written to disk.
            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(null, "pulse".toCharArray());
            // The alias and password are fixed; the password given here must match the one passed
            // to keyManagerFactory.init or the key cannot be recovered.
            keyStore.setKeyEntry("junos", privateKey, "pulse".toCharArray(), new Certificate[]{certificate});
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, "pulse".toCharArray());
            keyManagers = keyManagerFactory.getKeyManagers();
            this.keyManagerSink.setKeyManagers(keyManagers);
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, null, new SecureRandom());
            // Sets the default socket factory for every HttpsURLConnection created later in the
            // process, not only for this client.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception ex) {
            throw new Exception(ex);
        } finally {
            // Closes the key stream, or the certificate stream if reading the certificate failed;
            // a close error is ignored.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Builds the same key store, key managers and default TLS factory as the constructor, choosing
     * the key provider by API level.
     */
    private void loadClientCredentials() throws Exception {
        InputStream inStream = null;
        try {
            inStream = new FileInputStream(new File(this.certPath));
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            certificate = cf.generateCertificate(inStream);
            FileLogger.debug(certificate.getType());
            FileLogger.debug(certificate.getClass().getName());
            File keyFile = new File(this.keyPath);
            long keyLength = keyFile.length();
            byte[] keyBytes = new byte[(int) keyLength];
            inStream = new FileInputStream(keyFile);
            inStream.read(keyBytes);
            PrivateKey privateKey = null;
            KeyFactory keyFactory = null;
            int sdk = Build.VERSION.SDK_INT;

            // Above API level 15 the key is parsed with the BouncyCastle provider.
            if (sdk <= 15)
                keyFactory = KeyFactory.getInstance("RSA");
            else
                keyFactory = KeyFactory.getInstance("RSA", "BC");

            PKCS8EncodedKeySpec pkspec = new PKCS8EncodedKeySpec(keyBytes);
            privateKey = keyFactory.generatePrivate(pkspec);

            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(null, "pulse".toCharArray());
            keyStore.setKeyEntry("junos", privateKey, "pulse".toCharArray(), new Certificate[]{certificate});
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, "pulse".toCharArray());
            keyManagers = keyManagerFactory.getKeyManagers();
            keyManagerSink.setKeyManagers(keyManagers);
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception ex) {
            throw new Exception(ex);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Each call builds a new parameter set, scheme registry, connection manager and client, so no
     * connection is reused between calls.
     */
    public String fetch() throws IOException, URISyntaxException {
        httpParams = new BasicHttpParams();
        // Automatic redirects are off so the 3xx response and its Location header reach
        // followRedirect.
        httpParams.setParameter(ClientPNames.HANDLE_REDIRECTS,
                Boolean.valueOf(false));
        httpParams.setParameter("http.connection.stalecheck",
                Boolean.valueOf(false));
        // Socket read timeout in milliseconds (15 seconds); TrustAllSocketFactory applies it to
        // each socket.
        httpParams.setParameter("http.socket.timeout", 15000);
        httpParams.setParameter("http.connection-manager.max-total", 10);
        httpParams.setParameter("http.useragent", userAgent);
        schemeRegistry = new SchemeRegistry();
        // Only https on port 443 is registered, so a plain http URL has no registered scheme.
        schemeRegistry.register(new Scheme("https",
                new TrustAllSocketFactory(this), 443));
        connectionManager = new ThreadSafeClientConnManager(httpParams,
                schemeRegistry);
        httpClient = new DefaultHttpClient(connectionManager, httpParams);
        String str;
        try {
            str = followRedirect(url);
        } finally {
            // Shutting down in finally releases the connections even when the request throws.
            connectionManager.shutdown();
        }
        FileLogger.debug("CertClient Completed Http Request.");
        return str;
    }

    /**
     * Returns the Location header value, or null when the response has none; if several are
     * present the last one wins.
     */
    private String followRedirect(String url) throws IOException, URISyntaxException {
        String str = null;
        // httpGet is a field, so its URI and Cookie header are overwritten on each call.
        httpGet.setURI(new URI(url));
        httpGet.setHeader("Cookie", cookie);
        HttpResponse httpResponse = httpClient.execute(httpGet);
        Header[] headers = httpResponse.getAllHeaders();

        for (Header header : headers) {
            FileLogger.debug(header.getName());

            if (header.getName().equalsIgnoreCase("location")) {
                FileLogger.debug(header.getValue());
                str = header.getValue();
                if (!str.contains(baseUrl) && !str.regionMatches(true, 0, "https://", 0, 8)
                        && !str.regionMatches(true, 0, "http://", 0, 7)) {
                    str = baseUrl + str;
                    FileLogger.debug(str);
                }
            } else if (header.getName().equals("Set-Cookie")) {
                // Only an exact-case Set-Cookie name matches here, unlike the case-insensitive
                // Location check; the DSID test only changes the log text.
                if (header.getValue().contains("DSID="))
                    FileLogger.debug("DSID Cookie is present.Setting for url: " + url);
                else
                    FileLogger.debug("Setting Cookie for url: " + url);

                // The cookie is stored against the requested url, not against the redirect target.
                CookieManager.getInstance().setCookie(url, header.getValue());
            }
        }

        return str;
    }
}
