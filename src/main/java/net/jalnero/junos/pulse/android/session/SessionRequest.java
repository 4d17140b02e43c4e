package net.jalnero.junos.pulse.android.session;

import android.net.http.SSLUtilities;
import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import net.jalnero.junos.pulse.android.core.FileLogger;

/**
 * An request to fetch a page during login or logout. This is the
 * base class for all subclasses of a request sent to the gateway.
 */
public abstract class SessionRequest {
  private static final int BUFFER_SIZE = 4096;
  private static final String SESSION_TAG = "Session";

  private static String PARAMS_PATH = "/dana/home/mobile_params.cgi";
  private static String STARTER_PATH = "/dana/home/starter.cgi";
  private static String MOBILE_WEBKIT_INDEX_PATH = "/dana/home/index_mobile_webkit.cgi";
  private static String INDEX_PATH = "/dana/home/index.cgi";
  private static String WEBBOOKMARKS_PATH = "/dana/home/webbookmarks_mobile_webkit.cgi";
  private static String AM_PARAMS_PATH = "/dana/home/am_params.cgi?am=nc";
  private static String LOGOUT_PATH = "/dana-na/auth/logout.cgi";
  private static String END_SESSION_PATH = "/dana-na/auth/end-session.cgi";  
  private static String ROOT_PATH = "/";
  
  protected SessionManager mSession;
  
  private String mPath;

  public SessionRequest(SessionManager session, String path) {
    mPath = path;
    mSession = session;
  }
  
  /** Launches the fetch operation for this request. */
  final void fetch() {
    URLConnection urlc = null;
    InputStream is = null;
    // Set host trust properties for the URLConnection
    SSLUtilities.trustUserAllowedHttpsCertificates(null);
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    int responseCode = 404;
    
    try {
      urlc = mSession.openConnection(mPath);
      // The handshake comes first, so the request and its cookies go only to a trusted server.
      urlc.connect();
      if (!SSLUtilities.isCertTrusted()) {
        FileLogger
            .errorLog("Server X509Certificate is not trusted. Disconnecting session");
        SSLUtilities.clearSessionCert();
        mSession.endSession(3);
        CookieManager.getInstance().removeAllCookie();
        ((HttpURLConnection)urlc).disconnect();
        return;
      }
      is = urlc.getInputStream();
      // Reads the response.
      byte[] buffer = new byte[BUFFER_SIZE];
      int read;
      do {
        read = is.read(buffer);
        if (read > 0) {
          outputStream.write(buffer, 0, read);
        }
      } while (read >= 0);
      responseCode = ((HttpURLConnection)urlc).getResponseCode();
    } catch (FileNotFoundException fnf) {
      // could not be found expected for 'mobile_params.cgi'
    } catch (IOException e) {
      FileLogger.debug(e.getMessage(), e);
      mSession.endSession(2);
      if (urlc != null) {
        ((HttpURLConnection)urlc).disconnect();
      }
      return;
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException ignored) {
        }
      }
    }
    if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP && 
        mPath != "/") {
      onRedirect((HttpURLConnection)urlc);
    }
    else {
      onResponse(responseCode, outputStream.toByteArray());
    }
    if (urlc != null) {
      ((HttpURLConnection)urlc).disconnect();
    }
    // done with the request, so remove it from the list
    mSession.removeRequest(this);
  }

  /** Callback when a response is sent by the server. */
  protected abstract void onResponse(int responseCode, byte[] response);
  
  /** Callback when a redirect is sent by the server. */
  protected void onRedirect(HttpURLConnection conn) {
    // response generated a '302' redirect. we're done.
    // NOTE: Case sensitive
    String redirectUrl = conn.getHeaderField("Location");
    if (redirectUrl == null || redirectUrl.contains("welcome.cgi")) {
      mSession.endSession(1);
    }
  }
}
