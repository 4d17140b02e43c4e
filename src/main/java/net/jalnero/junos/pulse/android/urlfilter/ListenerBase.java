package net.jalnero.junos.pulse.android.urlfilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * ListenerBase
 * Provides implementation for URL listener management.
 * Extenders must implement start/stop methods.
 *
 */
abstract class ListenerBase implements UrlWatcher {
  // List of listeners
  List listeners;

  /*
   * Start the watcher, to be implemented by extenders
   */
  @Override
  public abstract void start();

  /**
   * Lets all listeners know about the new URL
   * @param urlString incoming URL
   */
  protected final void notifyListeners(String urlString) {
    // listeners is created by addListener, so calling this before any listener is added throws
    // NullPointerException.
    Iterator iterator = listeners.iterator();
    while(iterator.hasNext()) {
      UrlListener listener = (UrlListener) iterator.next();
      listener.onUrl(urlString);
    }
  }

  /**
   * Register a listener
   *
   * @param listener Listener to be registered
   */
  @Override
  public void addListener(UrlListener listener) {
    // Duplicates are not checked, so a listener added twice is called twice for each URL.
    if(null == listeners)
      listeners = new ArrayList();

    listeners.add(listener);
  }

  /**
   * Stop the watcher, to be implemented by extenders
   */
  @Override
  public abstract void stop();
}
