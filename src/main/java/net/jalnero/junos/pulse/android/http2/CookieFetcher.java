/*
 * Reads a URL with a joined Cookie header and a User-Agent, using the given key managers for TLS
 * client authentication when the connection is HTTPS. It keeps the whole body as text for
 * getResponse. fetch must run before getResponse; I/O failures become ProfileException and other
 * failures become ServerException.
 */
package net.jalnero.junos.pulse.android.http2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.error.ProfileException;
import net.jalnero.junos.pulse.android.error.ServerException;

public final class CookieFetcher implements ResponseFetcher {

    private static final String COOKIE_HEADER = "Cookie";
    private final String logTag = this.getClass().getName();
    private URL url;
    private String[] cookies;
    private String response;
    private KeyManager[] keyManagers;
    private String userAgent;

    public CookieFetcher(URL url, String[] cookies, KeyManager[] keyManagers, String userAgent) {
        this.url = url;
        this.cookies = cookies;
        this.keyManagers = keyManagers;
        this.userAgent = userAgent;
    }

    @Override
    public final void fetch() throws ProfileException, ServerException {
        InputStream inputStream = null;

        try {
            URLConnection connection = url.openConnection();

            if (connection instanceof HttpsURLConnection) {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // A new context is built per fetch; null trust managers make it use the platform's
                // default trust store.
                sslContext.init(keyManagers, null, new SecureRandom());
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
            }
            connection.setRequestProperty("User-Agent", userAgent);
            StringBuffer cookiesheader = new StringBuffer();

            // Joins the cookies with a semicolon and a space, so a=1 and b=2 give a=1; b=2; an
            // empty array sends an empty Cookie header.
            for (String cookie : cookies) {
                if (cookiesheader.length() > 0)
                    cookiesheader.append("; ");

                cookiesheader.append(cookie);
            }

            connection.setRequestProperty(COOKIE_HEADER,
                    cookiesheader.toString());
            inputStream = connection.getInputStream();
            StringBuilder sbuilder = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    inputStream, Charset.defaultCharset()));
            String inputLine;

            // readLine drops line terminators and each line gets a newline back, so CRLF endings
            // come out as LF and a non-empty body ends with a newline.
            while ((inputLine = br.readLine()) != null)
                sbuilder.append(inputLine).append("\n");

            response = sbuilder.toString();
        } catch (IOException e) {
            FileLogger.debug(e.getMessage(), e);
            throw new ProfileException(e);
        } catch (Exception e1) {
            FileLogger.debug(e1.getMessage(), e1);
            throw new ServerException(e1);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // An exception thrown from finally replaces any exception already on its way
                    // out of fetch.
                    throw new ProfileException(e);
                }
            }
        }

    }

    @Override
    public final String getResponse() {
        // Null until fetch first completes; a later failed fetch leaves the earlier body in place.
        return response;
    }
}
