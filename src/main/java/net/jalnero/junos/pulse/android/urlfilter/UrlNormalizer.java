package net.jalnero.junos.pulse.android.urlfilter;

/*
 * UrlNormalizer
 * Turns a URL entry of the admin blacklist into the regular expression it is matched with
 *
 */
final class UrlNormalizer {

  private UrlNormalizer() {
  }

  /**
   * Normalizes a blacklist entry, a regular expression. The scheme and trailing slashes are
   * dropped, so the entry matches the URL with or without them, and case is ignored.
   * For example "http://www\.Example\.com/games/" gives a pattern found in
   * "https://www.example.com/games/index.html". A malformed entry stays malformed.
   *
   * @param urlString blacklist entry
   *
   * @return regular expression for the entry
   */
  public static String normalize(String urlString) {
    String url = urlString.trim();
    url = url.replaceFirst("^(?i)[a-z][a-z0-9+.\\-]*://", "");
    while (url.endsWith("/"))
      url = url.substring(0, url.length() - 1);
    return "(?i)" + url;
  }
}
