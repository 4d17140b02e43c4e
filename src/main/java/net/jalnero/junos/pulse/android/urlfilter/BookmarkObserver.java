package net.jalnero.junos.pulse.android.urlfilter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * BookmarkObserver
 * This class is responsible for notifying listeners of any new bookmark being added
 */
public final class BookmarkObserver extends ContentObserver implements UrlWatcher {
  // List of listeners
  private static List listeners;
  // Static object of this class
  private static BookmarkObserver instance;
  // Projection for reading URL and TimeStamp columns
  private String[] projection = { "url", "date" };
  // Timestamp for last change event notification
  private long lastChange = 0L;
  // application context
  private Context context;

  /**
   * Constructor
   *
   * @param context Application Context
   */
  public BookmarkObserver(Context context) {
    // No Handler is given, so onChange is called directly rather than posted to a looper.
    super(null);
    this.context = context;
    // Starting at construction time means bookmarks dated earlier are never reported.
    lastChange = System.currentTimeMillis();
  }

  /**
   *  Lets all listeners know about the new bookmarked URL
   *
   * @param urlString URL that was bookmarked
   */
  private static void notifyListeners(String urlString) {
    Iterator iterator = listeners.iterator();
    while(iterator.hasNext()) {
      UrlListener listener = (UrlListener) iterator.next();
      listener.onUrl(urlString);
    }
  }

  /**
   *  See number of listeners
   *
   * @return number of listeners
   */
  private static int listenerCount() {
    return listeners == null? 0: listeners.size();
  }

  /**
   * start bookmark observer
   */
  @Override
  public final void start() {
    // Registers a new instance, not this object. The new instance has its own lastChange but
    // shares the static listener list.
    instance = new BookmarkObserver(context);
    context.getContentResolver().registerContentObserver(Browser.BOOKMARKS_URI, false, instance);
    // Forces one onChange right away. Because lastChange was just set, only a bookmark dated after
    // start is reported.
    context.getContentResolver().notifyChange(Browser.BOOKMARKS_URI, instance);
  }

  /**
   * Register a listener
   *
   * @param listener Listener to be registered
   */
  @Override
  public final void addListener(UrlListener listener) {
    if(null == listeners)
      listeners = new ArrayList();

    listeners.add(listener);
  }

  /**
   * Stop and expunge bookmark observer
   */
  @Override
  public final void stop() {
    if(null != instance) {
      context.getContentResolver().unregisterContentObserver(instance);
      instance = null;
      // The list is static, so this drops listeners for every instance. They must be added again
      // before the next start.
      listeners.clear();
    }
  }

  /**
   * Once registered this API gets called when a new bookmark is added.
   * Check if bookmarked item is the latest and notify listeners
   *
   * @param selfChange
   */
  @Override
  public final void onChange(boolean selfChange) {
    super.onChange(selfChange);

    // Rows dated 0 or less are excluded, and the descending order makes the first row the newest
    // bookmark.
    Cursor updates = context.getContentResolver().query(Browser.BOOKMARKS_URI,
        projection, "date > 0", null, "date DESC");
    if (updates != null) {
      if (updates.moveToFirst()) {
        String urlString = updates.getString(0);
        long changeTimeStamp = updates.getLong(1);

        // The timestamp must be strictly newer, so repeated notifications are ignored. For
        // example, with lastChange 1000, a row dated 1000 is skipped; a row dated 1005 is reported
        // and becomes the new lastChange.
        if (lastChange < changeTimeStamp && !TextUtils.isEmpty(urlString)) {
          Log.i("SecurityShield", "Notifying " + urlString + " " + lastChange + ":" + changeTimeStamp);
          lastChange = changeTimeStamp;
          notifyListeners(urlString);
        }
      }
      updates.close();
    }
  }
}
