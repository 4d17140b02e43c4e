/*
 * Fetches the VPN access parameters. A non-empty 200 marks VPN enabled and scans the body for
 * param name/value attribute pairs. It takes cert_md5 from the semicolon-separated value of any
 * key starting with "parameter". Any other response disables VPN and ends the session with code 2.
 * A redirect to index.cgi disables VPN; other redirects use the base handling.
 */
package net.jalnero.junos.pulse.android.session;

import java.net.HttpURLConnection;

/**
 * Request to fetch and parse /dana/home/am_params.cgi?am=nc
 */
public final class VpnParamsRequest extends SessionRequest {
  public VpnParamsRequest(SessionManager session) {
    super(session, "/dana/home/am_params.cgi?am=nc");
  }
  
  public final void onResponse(int responseCode, byte[] response) {
    if (responseCode == 200 && response.length != 0) {
      mSession.getParams().setVPNEnabled(true);
      String str = new String(response);
      // Lowercasing makes the attribute search case-insensitive, but the stored hash string is
      // lowercase as well.
      str = str.toLowerCase();
      // look for hash entries
      int offset = 0;
      String key = null;
      String value = null;
      do {
        key = null;
        value = null;
        final String k = "param name=\"";
        // Each search starts at the offset left by the previous quote, so a value is looked for
        // only after its key.
        int pos = str.indexOf(k, offset);
        if (pos >= 0) {
          int start = pos + k.length();
          offset = str.indexOf('\"', start);
          if (offset > start) {
            key = str.substring(start, offset).trim();
          }
        }
        final String v = "value=\"";
        pos = str.indexOf(v, offset);
        if (pos >= 0) {
          int start = pos + v.length();
          offset = str.indexOf('\"', start);
          if (offset == start) {
            value = "";
          } else if (offset > start) {
            value = str.substring(start, offset).trim();
          }
        }
        // A value "a=1;cert_md5=ab12" splits to "cert_md5" and "ab12", storing ab12. Pieces with
        // no '=' or more than one '=' are skipped.
        if (key != null && value != null) {
          if (key.startsWith("parameter")) {
            // look for a 'cert_md5' key=value
            String[] list = value.split(";");
            for (String s : list) {
              String[] tok = s.split("=");
              if (tok != null && tok.length == 2) {
                if (tok[0].equals("cert_md5")) { // hash string
                  mSession.getParams().setCertHashStr(tok[1]);
                }
              }
            }
          }
        }
      } while (offset > 0 && key != null && value != null);
    } else {
      mSession.getParams().setVPNEnabled(false);
      mSession.endSession(2);
    }
  }
  
  @Override
  protected void onRedirect(HttpURLConnection conn) {
    // response generated a '302' redirect. we're done.
    String redirectUrl = conn.getHeaderField("Location");
    // Landing on index.cgi only clears the VPN flag and leaves the session running.
    if (redirectUrl.contains("index.cgi")) {
      // ends up at index.cgi - this means the VPN subscription is not enabled for this user.
      mSession.getParams().setVPNEnabled(false);
    }
    else {
      // another redirect.
      super.onRedirect(conn);
    }
  }
}
