/*
 * Fetches the starter page and extracts the target path passed to startFunc in the body's onload
 * attribute. The index.cgi target queues IndexPageRequest. Every other target queues
 * IndexMobileRequest, and a target containing launch.cgi is first stored as the start URL. A
 * missing target or a failed or empty fetch ends the session with code 2.
 */
package net.jalnero.junos.pulse.android.session;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.html.HtmlCleanerParser;

import org.htmlcleaner.TagNode;

/**
 * Request to fetch and parse /dana/home/starter.cgi
 */
public final class StarterRequest extends SessionRequest {
  private static final String SESSION_TAG2 = "Session";

  public StarterRequest(SessionManager session) {
    super(session, "/dana/home/starter.cgi");    
  }
  
  /**
   * Parses the result of a API call and searches for
   * the target value passed to startFunc().
   */
  private static String parseStartFuncTarget(String str) {    
    // Returns the second argument of startFunc, or null if parsing fails or the body does not have
    // exactly one onload value.
    HtmlCleanerParser parser = new HtmlCleanerParser();
    try {
      TagNode node = parser.clean(str);
      if (node != null) {
        Object[] result = parser.evaluateXPath(node, "/body/@onload");
        if (result != null && result.length == 1) {
          String onload = (String)result[0];
          if (onload != null) {            
            // The whole attribute must match, trailing semicolon included: "startFunc(1,
            // '/dana/home/index.cgi', 'x');" yields "/dana/home/index.cgi".
            Pattern p = Pattern.compile("^startFunc\\(.+, '(.+)', '.*'\\);$");
            Matcher m = p.matcher(onload);
            if (m.find()) {
              return m.group(1);
            }
          }
        }
      }      
    } catch (Exception e) {
      FileLogger.debug(e.getMessage(), e);
    }
    return null;
  }
 
  public final void onResponse(int responseCode, byte[] response) {
    if (responseCode == 200 && response.length != 0) {
      String str = new String(response);
      String target = parseStartFuncTarget(str);
      if (target != null) {
        // Exact string comparison, so a target with a query string or different case falls to the
        // later branches.
        if (target.equals("/dana/home/index_mobile_webkit.cgi")) {
          mSession.addRequest(new IndexMobileRequest(mSession));
        }
        else if (target.equals("/dana/home/index.cgi")) {
          mSession.addRequest(new IndexPageRequest(mSession));          
        } else if (target.indexOf("launch.cgi") >= 0) {
          mSession.getParams().setStartURL(target);
          mSession.addRequest(new IndexMobileRequest(mSession));
        } else {
          mSession.addRequest(new IndexMobileRequest(mSession));
        }
      } else {
        mSession.endSession(2);
      }
    } else {
      // could not fetch page
      // TODO: reconnect?
      mSession.endSession(2);
    }
  } 
}
