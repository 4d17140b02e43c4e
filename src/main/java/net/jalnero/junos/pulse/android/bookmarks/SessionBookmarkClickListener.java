/*
 * Handles a tap on a session bookmark row. It reads the bookmark from the row's SectionRowHolder
 * tag, records the visit through the adapter, opens the URL in WebActivity and saves a status
 * message. It then hides the keyboard through the parent TabIntranetActivity and finishes the
 * current activity, so the adapter's context must be an Activity hosted inside a
 * TabIntranetActivity.
 */
package net.jalnero.junos.pulse.android.bookmarks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import net.jalnero.junos.pulse.android.error.ErrorUtils;
import net.jalnero.junos.pulse.android.ui.TabIntranetActivity;
import net.jalnero.junos.pulse.android.ui.WebActivity;

final class SessionBookmarkClickListener implements View.OnClickListener {
    private SessionBookmarkAdapter adapter;

    SessionBookmarkClickListener(SessionBookmarkAdapter _adapter) {
        adapter = _adapter;
    }

    @Override
    public final void onClick(View v) {
        // The tag is the holder set in SessionBookmarkAdapter.getView, so the view must be a row
        // built by that adapter.
        Bookmark b = ((SectionRowHolder)v.getTag()).bookmark;
        String url = b.getUrl();
        if (url != null) {
            // Header and URS rows carry an empty URL and so do nothing when tapped.
            if (url.length() > 0) {
                // The visit is recorded before the web activity starts, so history is up to date
                // even if this activity is finished right after.
                adapter.recordVisit(b);
                Intent intent = new Intent(adapter.context, WebActivity.class);
                intent.putExtra("URL", url);
                adapter.context.startActivity(intent);
                ErrorUtils.saveStatus("Link opened: "+url, 0, adapter.context, adapter.getSessionApplication());
                ((TabIntranetActivity)((Activity)adapter.context).getParent()).hideKeyboard();
                ((Activity)adapter.context).finish();
            }
        }
    }
}
