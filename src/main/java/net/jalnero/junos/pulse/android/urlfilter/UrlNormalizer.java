package net.jalnero.junos.pulse.android.urlfilter;

import java.util.regex.Pattern;

/*
 * UrlNormalizer
 * Turns a URL entry of the admin blacklist into the regular expression it is matched with
 *
 */
final class UrlNormalizer {

  private UrlNormalizer() {
  }

  /**
   * Normalizes a blacklist entry. The scheme and trailing slashes are dropped, so the entry
   * matches the URL with or without them; the rest is matched literally and without regard to
   * case, except that '*' stands for any run of characters.
   * For example "http://www.Example.com/games/" gives a pattern found in
   * "https://www.example.com/games/index.html".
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

    StringBuilder regex = new StringBuilder("(?i)");
    String[] parts = url.split("\\*", -1);
    for (int i = 0; i < parts.length; i++) {
      if (i > 0)
        regex.append(".*");
      if (parts[i].length() > 0)
        regex.append(Pattern.quote(parts[i]));
    }
    return regex.toString();
  }
}
