package net.jalnero.junos.pulse.android.urlfilter;

import android.content.Context;

/*
 * UrlNotifier
 * This class is responsible for starting a asynchronous URL check operation
 *
 */
public final class UrlNotifier implements UrlListener {
  // Reference to URL checker thread
  private Thread worker;

  // Current URL check task
  private UrlCheckTask currentTask;
  // Url Filter used by UrlCheckTask
  private UrlFilter filter;
  private Object lock;
  Context context;

  /**
   * Constructor to initialize UrlNotifier object
   *
   * @param filter UrlFilter
   * @param context Applications Context
   */
  public UrlNotifier(UrlFilter filter, Context context) {
    super();
    currentTask = null;
    this.filter = filter;
    lock = new Object();
    this.context = context;
  }

  /**
   * Starts a asynchronous task to check for incoming URLs
   *
   * @param urlString Incoming URL
   */
  @Override
  public final void onUrl(String urlString) {
    // Holding the lock keeps worker and currentTask paired across concurrent calls.
    synchronized (lock) {
      if (worker != null) {
        if (worker.isAlive()) {
          // cancel task here
          currentTask.cancel();
        }
      }

      currentTask = new UrlCheckTask(this, filter, urlString);
      worker = new Thread(currentTask);
      worker.start();
    }
  }
}
