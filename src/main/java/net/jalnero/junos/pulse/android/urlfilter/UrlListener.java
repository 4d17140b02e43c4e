package net.jalnero.junos.pulse.android.urlfilter;

/*
 * UrlListener interface
 * Implemented by classes that want to hear of URLs visited in the browser
 *
 */
public interface UrlListener {
  // Called with each URL a watcher has seen
  public abstract void onUrl(String urlString);
}
