package net.jalnero.junos.pulse.android.urlfilter;

/*
 * UrlFilter interface
 * extending class needs to implement check and refresh methods
 *
 */
public interface UrlFilter {
  // Checks if incoming URL is to be blocked
  public abstract Boolean check(String urlString);

  // Refresh filter
  public abstract void refresh();
}
