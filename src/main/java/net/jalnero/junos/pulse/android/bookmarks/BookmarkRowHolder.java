/*
 * Caches one history row's icon and title views plus the bookmark it shows, for rebinding and
 * click handling.
 */
package net.jalnero.junos.pulse.android.bookmarks;

import android.widget.ImageView;
import android.widget.TextView;

final class BookmarkRowHolder {
    private BookmarkListAdapter adapter;
    Bookmark bookmark;
    ImageView icon;
    TextView title;
    
    BookmarkRowHolder(BookmarkListAdapter _adapter) {
        adapter = _adapter;
    }
}
