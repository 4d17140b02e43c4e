/*
 * Caches a session bookmark row's icon, title and bookmark; the URS row layout has no icon, so
 * icon stays null there.
 */
package net.jalnero.junos.pulse.android.bookmarks;

import android.widget.ImageView;
import android.widget.TextView;

final class SectionRowHolder {
    private SessionBookmarkAdapter adapter;
    Bookmark bookmark;
    ImageView icon;
    TextView title;
    
    SectionRowHolder(SessionBookmarkAdapter _adapter) {
        adapter = _adapter;
    }
}
