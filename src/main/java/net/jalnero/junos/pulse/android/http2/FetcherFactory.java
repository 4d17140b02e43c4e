/*
 * Creates a ResponseFetcher by numeric type: type 0 logs the URL and whether key managers were
 * given, then returns a CookieFetcher; any other type returns null.
 */
package net.jalnero.junos.pulse.android.http2;

import java.net.URL;

import javax.net.ssl.KeyManager;

import net.jalnero.junos.pulse.android.core.FileLogger;

public final class FetcherFactory {

    private static int created = 0;

    private static ResponseFetcher createFetcher(int type, URL url, String[] cookies, KeyManager[] keyManagers, String userAgent) {
        ResponseFetcher fetcher = null;

        if (type == 0) {
            FileLogger.debug(url.toString());

            if (keyManagers != null)
                FileLogger.debug("has managers");

            fetcher = new CookieFetcher(url, cookies, keyManagers, userAgent);
        }

        return fetcher;
    }
}
