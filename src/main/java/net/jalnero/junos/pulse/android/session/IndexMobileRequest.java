/*
 * Fetches the mobile webkit home page during login and reads the session timing values from its
 * inline scripts into the session parameters. A bookmarks link on that page sets the web flag and
 * queues a WebBookmarksRequest. A 404 falls back to queuing IndexPageRequest, and any other
 * failure ends the session with code 2. readSessionTimes is static so IndexPageRequest can reuse
 * it on its own page. cancel() stops this request from queuing either follow-up, so it can be
 * queued just to read times.
 */
package net.jalnero.junos.pulse.android.session;

import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.html.HtmlCleanerParser;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

/**
 * Request to fetch and parse /dana/home/index_mobile_webkit.cgi
 */
public final class IndexMobileRequest extends SessionRequest {
  private static final String SESSION_TAG5 = "Session";
  private boolean mCancelled = false;

  public IndexMobileRequest(SessionManager session) {
    super(session, "/dana/home/index_mobile_webkit.cgi");
  }
  
  /**
   * Finds "name = " and takes the text up to the next space, so "top.DSfirstAccess = 1700 ;"
   * yields 1700. It returns 0 if the name is absent, if no space follows the value, or if the text
   * is not an int. For example, "1700;" gives 0, as does any value outside int range.
   */
  private static long parseLongParam(String name, String result) {
    String substr = name + " = ";
    int start = result.indexOf(substr, 0);
    if (start >= 0) {
      start += substr.length();
      int end = result.indexOf(' ', start);
      if (end > start) {
        String valueStr = result.substring(start, end);
        try {
          return (long)(Integer.valueOf(Integer.parseInt(valueStr)));
        } catch (NumberFormatException nfe) {
          // invalid value
        }
      }
    }
    return 0;
  }
  
  /**
   * Checks script elements in document order and stops at the first one that has both a positive
   * first-access value and a positive max-timeout value. A missing time difference parses as 0 and
   * is still accepted. Returns false if the XPath fails or no script qualifies, and then leaves
   * the parameters untouched.
   */
  public static boolean readSessionTimes(TagNode doc, HtmlCleanerParser parser,
                                         SessionManager session, long now) {
    boolean readTimes = false;
    Object[] script = null; 
    try {
      script = parser.evaluateXPath(doc, "//script");
    } catch (XPatherException e) {
      FileLogger.debug(e.getMessage(), e);
      return false;
    }
    for (int i = 0; i < script.length; ++i) {
      TagNode item = (TagNode)script[i];
      String s = item.getText().toString();
      if (s != null) {
        long timeDiff = parseLongParam("top.DStimediff", s);
        long firstAccess = parseLongParam("top.DSfirstAccess", s);
        long maxTimeout = parseLongParam("top.DSmaxTimeout", s);
        if (firstAccess > 0 && maxTimeout > 0) {
          // got something
          session.getParams().setTimeDiff((int)(timeDiff - now));
          session.getParams().setFirstAccess(firstAccess);
          session.getParams().setMaxTimeout(maxTimeout);
          readTimes = true;
          break;
        }
      }
    }
    return readTimes;
  }
  
  public final void onResponse(int responseCode, byte[] response) { 
    // Unless cancelled, the mobile page being absent hands over to the full index page.
    if (responseCode == 404) {
      // initiate web bookmark retrieval.
      if (!mCancelled) {
        mSession.addRequest(new IndexPageRequest(mSession));
      }
      return;
    }
    else if (responseCode == 200 && response.length != 0) {
      // Taken before parsing, in whole seconds, because readSessionTimes subtracts it from the
      // parsed time difference.
      long now = System.currentTimeMillis() / 1000L;
      String str = new String(response);
      HtmlCleanerParser parser = new HtmlCleanerParser();
      try {
        TagNode doc = parser.clean(str);
        if (doc != null) {
          // The result is ignored here: the bookmark check runs whether or not times were found.
          readSessionTimes(doc, parser, mSession, now);
          // check for presence of bookmark tab
          String expr =  "//a[@href=\"/dana/home/webbookmarks_mobile_webkit.cgi\"][1]";
          Object[] entries = parser.evaluateXPath(doc, expr);
          if (entries != null && entries.length > 0) {
            mSession.getParams().setWebEnabled(true);
          } else {
            mSession.getParams().setWebEnabled(false);
          }
        }
      } catch (Exception e) {
        FileLogger.debug(e.getMessage(), e);
      }
      // Sits outside the try, so after a parse exception the web flag keeps whatever value it had
      // before this response.
      if (mSession.getParams().getWebEnabled() && !mCancelled) {
        // add request to fetch bookmarks from main page
        mSession.addRequest(new WebBookmarksRequest(mSession));
      }
    }
    else {
      // Any code other than 200 or 404, or an empty 200 body, ends the session with code 2.
      mSession.endSession(2);
    }
  }
  
  /**
   * Only blocks the follow-up requests queued from onResponse; it does not stop the fetch itself.
   */
  public void cancel() {
    mCancelled = true;
  }

}
