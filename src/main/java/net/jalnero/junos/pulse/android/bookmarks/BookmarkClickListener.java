/*
 * Handles a tap on a history row. It reads the bookmark from the row's holder tag, records the
 * visit through the adapter, opens the URL in WebActivity, saves a status message and finishes the
 * hosting activity.
 */
package net.jalnero.junos.pulse.android.bookmarks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import net.jalnero.junos.pulse.android.error.ErrorUtils;
import net.jalnero.junos.pulse.android.ui.WebActivity;

final class BookmarkClickListener implements View.OnClickListener {
    private BookmarkListAdapter adapter;

    BookmarkClickListener(BookmarkListAdapter _adapter) {
        adapter = _adapter;
    }

    @Override
    public final void onClick(View v) {
        // The tag must be the BookmarkRowHolder that BookmarkListAdapter.getView attached, or this
        // cast fails.
        Bookmark b = ((BookmarkRowHolder)v.getTag()).bookmark;
        String url = b.getUrl();
        if (url != null) {
            // Header rows carry an empty URL, so a tap on one that kept a listener from a recycled
            // view does nothing.
            if (url.length() > 0) {
                adapter.recordVisit(b);
                Intent intent = new Intent(adapter.context, WebActivity.class);
                intent.putExtra("URL", url);
                adapter.context.startActivity(intent);
                // finish() below casts the adapter's context, so the adapter must have been built
                // with an Activity, not the application context.
                ErrorUtils.saveStatus("Link opened: "+url, 0, adapter.context, adapter.getSessionApplication());
                ((Activity)adapter.context).finish();
            }
        }
    }
}
