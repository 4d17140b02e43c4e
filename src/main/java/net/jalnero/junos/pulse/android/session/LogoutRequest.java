/*
 * Requests the gateway's logout page. Both the response and any redirect are ignored; overriding
 * the redirect keeps a 302 from ending the session with code 1.
 */
package net.jalnero.junos.pulse.android.session;

import java.net.HttpURLConnection;

/**
 * Request to fetch and parse /dana-na/auth/logout.cgi
 */
public final class LogoutRequest extends SessionRequest {
  public LogoutRequest(SessionManager session) {
    super(session, "/dana-na/auth/logout.cgi");
  }
  
  public final void onResponse(int responseCode, byte[] response) {
  }
 
  @Override
  protected void onRedirect(HttpURLConnection conn) {
  }
}
