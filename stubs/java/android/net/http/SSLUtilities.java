package android.net.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Stand-in for an outside class that the app names (it is not part of the Android SDK): a small
 * working replacement that keeps the certificate the gateway presented in this session, tells
 * whether it is trusted (by the platform's trust store or by the user's allowed certificates), and
 * computes its thumbprint, which the VPN tunnel checks.
 */
public final class SSLUtilities
{
    private static X509Certificate sessionCert;

    private static boolean certTrusted = true;

    /** The last certificate found untrusted; clearSessionCert leaves it for the error dialog. */
    private static X509Certificate untrustedCert;

    private SSLUtilities() {}

    /**
     * The handshake always goes on; the certificate and whether it is trusted are recorded, so the
     * caller can end the session when isCertTrusted says no.
     */
    public static void trustUserAllowedHttpsCertificates(X509Certificate[] userAllowed)
    {
        final List<X509Certificate> allowed = userAllowed == null
            ? Collections.<X509Certificate>emptyList() : Arrays.asList(userAllowed);
        try {
            TrustManagerFactory factory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            final X509TrustManager platform = (X509TrustManager) factory.getTrustManagers()[0];
            TrustManager recorder = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType)
                    throws CertificateException {
                    platform.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    boolean trusted;
                    try {
                        platform.checkServerTrusted(chain, authType);
                        trusted = true;
                    } catch (CertificateException e) {
                        trusted = allowed.contains(chain[0]);
                    }
                    synchronized (SSLUtilities.class) {
                        sessionCert = chain[0];
                        certTrusted = trusted;
                        if (!trusted) {
                            untrustedCert = chain[0];
                        }
                    }
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return platform.getAcceptedIssuers();
                }
            };
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] { recorder }, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized boolean isCertTrusted()
    {
        return certTrusted;
    }

    public static synchronized X509Certificate getUntrustedCert()
    {
        return untrustedCert;
    }

    public static synchronized void clearSessionCert()
    {
        sessionCert = null;
        certTrusted = true;
    }

    public static synchronized SslCertificate getSessionSslCert()
    {
        return sessionCert == null ? null : new SslCertificate(sessionCert);
    }

    /** SHA-1 of the session certificate's DER form, in lower-case hex; null without one. */
    public static synchronized String getSessionX509ThumbPrint()
    {
        if (sessionCert == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(sessionCert.getEncoded());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
