/*
 * Fetches the mobile bookmarks page, which IndexMobileRequest queues when it sees a link to it. It
 * replaces both bookmark lists with launch.cgi links from the user list (custom) and the system
 * list (role). A failed or empty fetch ends the session with code 2.
 */
package net.jalnero.junos.pulse.android.session;

import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.html.HtmlCleanerParser;
import net.jalnero.xplatform.SessionWebBookmark;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

/**
 * Request to fetch and parse /dana/home/webbookmarks_mobile_webkit.cgi
 */
public final class WebBookmarksRequest extends SessionRequest {
  private static final String SESSION_TAG4 = "Session";
  
  public WebBookmarksRequest(SessionManager session) {
    super(session, "/dana/home/webbookmarks_mobile_webkit.cgi");
  }
  
  /**
   * Unlike the home page parser, the title is always the link's whole trimmed text, and only hrefs
   * containing launch.cgi are kept. An XPath failure skips only this list.
   */
  private void addBookmarks(String listId, HtmlCleanerParser parser, TagNode doc, boolean custom) {
    String expr =  "//ul[@id=\"" + listId + "\"]//a";
    Object[] entries = null;
    try {
      entries = parser.evaluateXPath(doc, expr);
    } catch (XPatherException e) {
      FileLogger.debug(e.getMessage(), e);
      return;
    }
    for (int i = 0; i < entries.length; ++i) {
      TagNode item = (TagNode)entries[i];
      String title = item.getText().toString().trim();
      String url = item.getAttributeByName("href");
      if (url != null && url.contains("launch.cgi") && title != null) {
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
      String str = new String(response);
      HtmlCleanerParser parser = new HtmlCleanerParser();
      try {
        TagNode doc = parser.clean(str);
        if (doc != null) {
          // attempt to import the bookmarks
          mSession.getParams().getRoleBookmarks().clear();
          mSession.getParams().getCustomBookmarks().clear();
          addBookmarks("userbmTable", parser, doc, true);
          addBookmarks("systembmTable", parser, doc, false);
        }
      } catch (Exception e) {
        // An exception partway through leaves the lists with whatever links were added before it.
        FileLogger.debug(e.getMessage(), e);
      }
    } else {
      // could not fetch page
      // TODO: reconnect?
      mSession.endSession(2);
    }
  } 
}
