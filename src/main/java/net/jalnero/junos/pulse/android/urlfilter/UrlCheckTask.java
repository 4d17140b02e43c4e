package net.jalnero.junos.pulse.android.urlfilter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Browser;
import android.util.Log;

import net.jalnero.junos.pulse.android.R;

/**
 * UrlCheckTask
 * This class is responsible for checking whether a URL is to be blocked or not
 *
 */
public final class UrlCheckTask implements Runnable {
  // Notifier that started this task
  private UrlNotifier host;
  // Url Filter to use for validation
  private UrlFilter filter;
  // Cancel task
  boolean cancelled;
  // Incoming URL
  private String url;

  /**
   * Constructor to initialize UrlCheckTask object
   *
   * @param host UrlNotifier
   * @param filter UrlFilter
   * @param url URL to be validated
   */
  public UrlCheckTask(UrlNotifier host, UrlFilter filter, String url) {
    super();
    this.host = host;
    this.filter = null;
    cancelled = false;
    this.filter = filter;
    this.url = url;
  }

  /**
   * Retrieves previous URL
   *
   * @param context Applications context
   * @param current current URL
   *
   * @return previous URL
   */
  private static String previousUrl(Context context, String current) {
    Cursor cursor = null;
    // Falls back to about:blank when the lookup fails or the newest bookmark is the current URL.
    String previous = context.getString(R.string.about_blank);
    try {
      Uri uri = Uri.parse("content://browser/bookmarks");
      // SQLite returns the url of the row holding max(_id) with this aggregate, so this gives the
      // newest history or bookmark entry.
      cursor = context.getContentResolver().query(uri, new String[] {
        "max(_id), url"
      }, null, null, null);
      // A null cursor throws here. The catch swallows it and the fallback stays.
      if (cursor.moveToNext()) {
        if (!current.equalsIgnoreCase(cursor.getString(1))) {
          previous = cursor.getString(1);
        }
      }
    } catch (Exception e) {
      // ignore
    } finally {
      Log.d("SecurityShield", "Previous URL: " + previous);
      if (cursor != null) {
        cursor.close();
      }
    }
    return previous;
  }

  /**
   * Cancel this task
   */
  public final void cancel() {
    cancelled = true;
  }

  /**
   * Check URL
   */
  @Override
  public final void run() {
    // Each task runs on a new Thread created by UrlNotifier, so prepare is called once per thread.
    Looper.prepare();

    Log.i("URLFILTER", "incoming url " + url);

    // Skipping about:blank keeps the page opened after a block from being checked itself.
    if (url.equalsIgnoreCase(host.context.getString(R.string.about_blank)))
      return;

    // cancelled is read only after check returns, so a superseded task still runs its filter but
    // skips the redirect.
    Boolean blocked = filter.check(url);

    // null means no filter decided. Nothing is redirected or logged.
    if (blocked != null) {
      if (blocked) {
        if (!cancelled) {
          Browser.deleteFromHistory(host.context.getContentResolver(), url);

          // first goto previous page
          Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlCheckTask.previousUrl(host.context, url)));
          browserIntent.putExtra(Browser.EXTRA_APPLICATION_ID, "com.android.browser");
          browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          host.context.startActivity(browserIntent);

          // then show "about:blank"
          browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(host.context.getString(R.string.about_blank)));
          browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          browserIntent.putExtra(Browser.EXTRA_APPLICATION_ID, "com.android.browser");
          host.context.startActivity(browserIntent);

          Log.i("URLFILTER", url + " is blocked");
        }
      } else {
        Log.i("URLFILTER", url + " is NOT blocked");
      }
    }
  }
}
