/*
 * Fetches the full home page as a fallback during login. If a webContentDiv is present, it marks
 * web access enabled and replaces both bookmark lists with links from the user div (custom) and
 * the system div (role). It then tries to read the session times from the same page. If none are
 * found, it queues a cancelled IndexMobileRequest only to fetch them. A failed or empty response
 * ends the session with code 2.
 */
package net.jalnero.junos.pulse.android.session;

import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.html.HtmlCleanerParser;
import net.jalnero.xplatform.SessionWebBookmark;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

/**
 * Request to fetch and parse /dana/home/index.cgi
 */
public final class IndexPageRequest extends SessionRequest {
  private static final String SESSION_TAG3 = "Session";
  
  public IndexPageRequest(SessionManager session) {
    super(session, "/dana/home/index.cgi");
  }
  
  /**
   * Extracts the bookmarks from either the user or system div.
   */
  private void addBookmarks(String divId, HtmlCleanerParser parser, TagNode doc, boolean custom) {
    String expr =  "//div[@id=\"" + divId + "\"]//a";
    Object[] entries = null;
    try {
      entries = parser.evaluateXPath(doc, expr);
    } catch (XPatherException e) {
      FileLogger.debug(e.getMessage(), e);
      return;
    }
    for (int i = 0; i < entries.length; ++i) {
      TagNode item = (TagNode)entries[i];
      String url = item.getAttributeByName("href");
      String title = null;
      if (url != null && url.contains("launch.cgi")) {
        TagNode[] children = item.getChildTags();
        if (children != null && children.length > 0) {
          if (children[0].getName().equals("b")) {
            title = children[0].getText().toString().trim();  
          }
        } else if (item.getText() != null && 
                   item.getText().length() > 0) {
          title = item.getText().toString().trim();
        }
      }
      if (url != null && title != null) {
        SessionWebBookmark bmk = new SessionWebBookmark(title, "", url, "");
        if (custom) {
          mSession.getParams().addCustomBookmark(bmk);
        } else {
          mSession.getParams().addRoleBookmark(bmk);
        }
      }
    }
  }
  
  public final void onResponse(int responseCode, byte[] response) { 
    if (responseCode == 200 && response.length != 0) {
      long now = System.currentTimeMillis() / 1000L;
      String str = new String(response);
      HtmlCleanerParser parser = new HtmlCleanerParser();
      try {
        TagNode doc = parser.clean(str);
        if (doc != null) {
          // attempt to import the bookmarks          
          String expr =  "//div[@id=\"webContentDiv\"]";
          Object[] entries = parser.evaluateXPath(doc, expr);
          if (entries != null && entries.length > 0) {
            mSession.getParams().setWebEnabled(true);
            // Both lists are emptied before adding, so repeated logins do not accumulate duplicate
            // bookmarks.
            mSession.getParams().getRoleBookmarks().clear();
            mSession.getParams().getCustomBookmarks().clear();
            addBookmarks("webUserDiv", parser, doc, true);
            addBookmarks("webSystemDiv", parser, doc, false);
          } else {
            mSession.getParams().setWebEnabled(false);
          }
          // try to read session time parameters
          if (!IndexMobileRequest.readSessionTimes(doc, parser, mSession, now)) {
            // need to read times from index_mobile_webkit.cgi
            IndexMobileRequest req = new IndexMobileRequest(mSession);
            mSession.addRequest(req);
            // Cancelling after queuing still works because the request only runs later from the
            // pending loop. The flag keeps its 404 fallback from re-queuing this page and keeps it
            // from queuing a bookmarks request.
            req.cancel(); // don't add any further bookmarks requests
          }
        }
      } catch (Exception e) {
        // An unexpected exception, such as a failed cast in addBookmarks, skips the time reading
        // and the IndexMobileRequest fallback.
        FileLogger.debug(e.getMessage(), e);
      }
    } else {
      // could not fetch page
      // TODO: reconnect?
      mSession.endSession(2);
    }
  } 
}
