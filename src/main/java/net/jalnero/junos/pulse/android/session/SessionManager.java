package net.jalnero.junos.pulse.android.session;

import android.net.http.SSLUtilities;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import net.jalnero.xplatform.SessionParameters;

/**
 * Establishes an SSL session with a gateway and runs its login and
 * logout requests.
 */
public final class SessionManager implements Handler.Callback {
  private static final int STATE_IDLE = 0;
  private static final int STATE_STARTING = 1;
  private static final int STATE_STOPPING = 2;

  private static int sessionCounter = 0;
  private static int PRIORITY_LOW = 1;
  private static int PRIORITY_NORMAL = 2;
  private static int PRIORITY_HIGH = 3;

  private static final int MSG_FINISH_STEP = 1;
  private static final int MSG_RESTART = 2;

  /** Maximum number of attempts when using URS. */
  private static final int MAX_RETRIES = 6;
  
  /** Retry time when using URS (in seconds). */
  private static final int RETRY_INTERVAL_MS = 10;

  Handler handler = null;
  private String userAgent = null;

  /** Originally specified host. */
  private String host;
  /** IP address of host, after resolution. */
  private String resolvedHost;
  /** The current session state (IDLE, STARTING or STOPPING). */
  private int state;
  /** List of requests to run in this session. */
  ArrayList pendingRequests;
  /** The session parameters. */
  private SessionParameters params;
  /** List of session listeners. */
  private ArrayList listeners;
  /** Session cookies, as received from the server. */
  private String cookies;
  /** The retry count for URS connections. */
  private int retryCount = 0;
  /** The URS retry timer. */
  private Timer retryTimer = null;

  public SessionManager(String host, String userAgent) {
    this.host = host;
    this.resolvedHost = host;
    this.state = STATE_IDLE;
    this.pendingRequests = new ArrayList();
    this.params = new SessionParameters();
    this.userAgent = userAgent;
    this.listeners = new ArrayList();
    this.handler = new Handler(this);
    this.retryCount = 0;
  }
  
  /** Splits the cookies their name-value pairs. */
  private String[] splitCookies() {
    // grab the cookies
    String[] split = null;
    if (cookies != null) {
      // break down the individual cookies
      split = cookies.split(";");
      for (int i = 0; i < split.length; i++) {
        // trim the whitespaces.
        split[i] = split[i].trim();
      }
    }    
    return split;
  }

  /** Runs all requests pending in the session. */
  private void runPending() {
    while (pendingRequests.size() > 0) {
      SessionRequest req = (SessionRequest)pendingRequests.get(0);
      req.fetch();
    }
  }
  
  /** Returns the current session parameters. */
  public final SessionParameters getParams() {
    return this.params;
  }

  /** Ends the current session. */
  public final synchronized void endSession(int response) {
    pendingRequests.clear();
    handler.obtainMessage(MSG_FINISH_STEP, response, 0, null).sendToTarget();
  }

  /**
   * Sets the session cookies.
   * Note: must specify all the cookies, as obtained from the server.
   */
  public final void setCookies(String cookies) {
    this.cookies = cookies;
    // set the cookies in the webview
    CookieManager cookieManager = CookieManager.getInstance();
    String[] split = splitCookies();
    String host = "https://" + this.host + "/";
    String resolvedHost = buildUrl("/");
    for (String s : split) {
      cookieManager.setCookie(host, s + "; path=/; secure");
      cookieManager.setCookie(resolvedHost, s + "; path=/; secure");
    }
  }

  /** Adds a new request in the current session. */
  public final synchronized void addRequest(SessionRequest req) {
    pendingRequests.add(req);
  }
  
  /** Adds a new session listener to this session. */
  public final void addListener(SessionListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }
  
  /** Returns the host (remote server). */
  public final String getHost() {
    return host;
  }
  
  /** Returns a sslvpn url matching the session remote host and protocol. */
  public final String buildUrl(String path) {
    return "https://" + resolveHost() + path;
  }

  /** Removes a request from the list of pending requests. */
  public final synchronized void removeRequest(SessionRequest req) {
    pendingRequests.remove(req);
    if (pendingRequests.size() == 0) {
      handler.obtainMessage(MSG_FINISH_STEP, 0, 0, null).sendToTarget();
    }
  }
  
  /** Removes an existing session listener from this session. */
  public final void removeListener(SessionListener listener) {
    listeners.remove(listener);
  }

  public final String resolveHost() {
    if (resolvedHost.equals(host)) {
      // haven't tried to resolve the host yet, or couldn't last time
      try {
        InetAddress a = InetAddress.getByName(host);
        resolvedHost = a.getHostAddress();
      } catch (UnknownHostException e) {
        // just use the host
      }
    }
    return resolvedHost;
  }

  /** Opens a URLConnection matching the built session parameters. */
  public final URLConnection openConnection(String url) throws IOException {
    URL u = new URL(buildUrl(url));
    URLConnection conn = u.openConnection();
    if (conn instanceof HttpsURLConnection) {
      // The URL may name the resolved address, so the certificate is checked against the gateway's name.
      final String name = new URL("https://" + host).getHost();
      ((HttpsURLConnection)conn).setHostnameVerifier(new HostnameVerifier() {
        public boolean verify(String address, SSLSession session) {
          return org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(name, session);
        }
      });
    }
    if (cookies != null) {
      conn.setRequestProperty("Cookie", cookies);
    }
    if (userAgent != null) {
      conn.setRequestProperty("User-Agent", userAgent);
    }
    ((HttpURLConnection)conn).setInstanceFollowRedirects(false);
    return conn;
  }
  
  public final String getCookies() {
    return cookies;
  }

  /** Starts the login sequence on a separate thread. */
  public final boolean login() {
    if (state != STATE_IDLE) return false;
    state = STATE_STARTING;
    Thread t = new Thread(new LoginTask(this, this));
    t.start();
    return true;
  }

  /** Starts the logout sequence on a separate thread. */
  public final boolean logout() {
    if (state != STATE_IDLE) return false;

    // cancel the retry timeout if any
    if (retryTimer != null) {
      retryTimer.cancel();
    }
    state = STATE_STOPPING;
    Thread t = new Thread(new LogoutTask(this, this));
    t.start();
    return true;
  }
  

  /** Implementation of the Handler.Callback interface. */
  public boolean handleMessage(Message msg) {
    if (msg.what == MSG_FINISH_STEP) {
      ArrayList copy = new ArrayList(listeners);
      boolean closing = false;
      if (state == STATE_STARTING) {
        state = STATE_IDLE;
        if (retryTimer != null) {
          retryTimer.cancel();
          retryTimer = null;
        }
        if (msg.arg1 == 0 && params.getURSInProgress()) {
          // retry again later.
          if (retryCount < MAX_RETRIES) {
            retryTimer = new Timer();
            retryTimer.schedule(new ReconnectTask(this), RETRY_INTERVAL_MS * 1000);
            // only call onSessionOpened() the first time
            closing = (retryCount > 0) ? false : true;
            retryCount++;
          }
          else {
            params.setURSInProgress(false);
            retryCount = 0;
            closing = true;
          }
        }
        else {
          retryCount = 0;
          closing = true;
        }
        if (closing) {          
          for (int i = 0; i < copy.size(); ++i) {
            SessionListener listener = (SessionListener)copy.get(i);
            listener.onSessionOpened(this, msg.arg1);
          }
        }
      }
      else if (state == STATE_STOPPING) {
        state = STATE_IDLE;
        params.setURSInProgress(false);
        retryCount = 0;
        CookieManager.getInstance().removeAllCookie();
        cookies = null;
        SSLUtilities.clearSessionCert();
        for (int i = 0; i < copy.size(); ++i) {
          SessionListener listener = (SessionListener)copy.get(i);
          listener.onSessionClosed(this, msg.arg1);
        }
      }
    }
    else if (msg.what == MSG_RESTART) {
      login();
    }
    return true;
  }
}
