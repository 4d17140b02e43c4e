package net.jalnero.junos.pulse.android.urlfilter;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jalnero.junos.pulse.android.core.PreferenceStore;

/*
 * URLFilterService
 * Watches the URLs visited in the browser and blocks those the URL filter settings forbid.
 * Started with the boolean extra "urlEnabled": true starts filtering (or reloads the settings
 * when it already runs), false stops it.
 *
 */
public final class URLFilterService extends Service {
  // Name of the preferences holding the URL filter settings
  static final String PREFERENCES_NAME = "URLFilterSettings";

  // URL filter settings read by the filters
  SharedPreferences preferences;
  // Filters every URL goes through
  private FilterChain chain;
  // Watchers reporting visited URLs
  private List watchers;

  @Override
  public void onCreate() {
    super.onCreate();
    preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A service restarted by the system gets no intent: the stored setting decides then.
    boolean enabled = (intent != null) ? intent.getBooleanExtra("urlEnabled", false)
        : PreferenceStore.isUrlEnabled();
    Log.d("SecurityShield", "URL filter enabled " + enabled);

    if (enabled) {
      if (chain == null)
        startFiltering();
      else
        chain.refresh();
      return START_STICKY;
    }

    stopFiltering();
    stopSelf();
    return START_NOT_STICKY;
  }

  /**
   * Build the filter chain and start the watchers
   */
  private void startFiltering() {
    chain = new FilterChain(this);
    chain.addFilter(new AdminBlacklistFilter(this));
    chain.addFilter(new CategoryFilter(this));
    chain.refresh();

    UrlNotifier notifier = new UrlNotifier(chain, getApplicationContext());
    watchers = new ArrayList();
    watchers.add(LogcatWatcher.newInstance(getApplicationContext()));
    watchers.add(new BookmarkObserver(getApplicationContext()));

    Iterator iterator = watchers.iterator();
    while (iterator.hasNext()) {
      UrlWatcher watcher = (UrlWatcher) iterator.next();
      watcher.addListener(notifier);
      watcher.start();
    }
  }

  /**
   * Stop the watchers and drop the filter chain
   */
  private void stopFiltering() {
    if (watchers != null) {
      Iterator iterator = watchers.iterator();
      while (iterator.hasNext()) {
        ((UrlWatcher) iterator.next()).stop();
      }
      watchers = null;
    }
    chain = null;
  }

  @Override
  public void onDestroy() {
    stopFiltering();
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
