package net.jalnero.junos.pulse.android.urlfilter;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/*
 * AdminBlacklistFilter
 * This class provides filtering support for URLs in admin blacklist
 *
 */
final class AdminBlacklistFilter implements UrlFilter {
  private URLFilterService service;

  // List of admin blacklist URLs
  private ArrayList adminBlackList;

  /**
   * Constructor
   */
  public AdminBlacklistFilter(URLFilterService service) {
    this.service = service;
    adminBlackList = null;
  }

  /**
   * This API checks if the incoming URL is present in Admin Blacklist.
   * If the URL is present in Admin Blacklist then it returns true else it
   * returns null
   */
  @Override
  public final Boolean check(String urlString) {
    Boolean result = null;

    // A null list means refresh has never loaded entries. Returning null rather than false lets
    // the next filter in a chain decide.
    if(null == adminBlackList)
      return result;

    Iterator iterator = adminBlackList.iterator();
    while (iterator.hasNext()) {
      String adminURL = (String) iterator.next();
      // Each entry is compiled as a regular expression on every call. find() accepts a match
      // anywhere in the URL, not only the whole string.
      Pattern pattern = Pattern.compile(adminURL);
      Matcher matcher = pattern.matcher(urlString);

      if (matcher.find()) {
        // URL matched
        Log.d("SecurityShield", "AdminBlacklist matches");
        new BlockEvent(urlString, String.valueOf(12), true, null, service);
        // Only a match returns true. No match returns null, never false.
        result = true;

        return result;
      }
    }

    return result;
  }

  /**
   * Refresh admin blacklist
   */
  @Override
  public final void refresh() {
    // Get Admin Blacklist
    int adminBlackListSize = service.preferences.getInt("adminBlackList.size", 0);
    Log.d("SecurityShield", "Admin BlackList size " + adminBlackListSize);

    // Refresh Admin Blacklist
    if (adminBlackListSize > 0) {
      if(null == adminBlackList)
        adminBlackList = new ArrayList();
      else
        adminBlackList.clear();

      Log.d("SecurityShield", "Refresh Admin BlackList");
      // Entries come from keys "adminBlackListURL[0]", "adminBlackListURL[1]" and so on. A missing
      // key is read as an empty string before normalization.
      for (int i = 0; i < adminBlackListSize; i++) {
          String adminURL =
              UrlNormalizer.normalize(service.preferences.getString("adminBlackListURL" +
                  "[" + i + "]", ""));
          // A malformed entry would match nothing; it is logged once here and left out, so
          // check() compiles only valid entries.
          try {
            Pattern.compile(adminURL);
          } catch (PatternSyntaxException e) {
            Log.e("SecurityShield", "Malformed admin blacklist entry " + adminURL, e);
            continue;
          }
          adminBlackList.add(adminURL);
      }
    } else {
      // Clearing instead of nulling leaves an empty list, so check() still returns null for every
      // URL.
      if (null != adminBlackList)
        adminBlackList.clear();
    }
  }
}
