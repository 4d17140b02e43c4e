package net.jalnero.junos.pulse.android.urlfilter;

/*
 * UrlWatcher interface
 * extending class needs to implement start, stop, addListener
 *
 */
public interface UrlWatcher {
  // Start url watcher
  public abstract void start();

  // Add url listeners
  public abstract void addListener(UrlListener listener);

  // Stop url watcher
  public abstract void stop();

}
