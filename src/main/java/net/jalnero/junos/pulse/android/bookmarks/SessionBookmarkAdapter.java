/*
 * Feeds a sectioned list of session bookmarks: a top header, an optional row shown while the
 * session reports URS in progress, the custom bookmarks, a role header, then the role bookmarks.
 * reloadBookmarks pulls both lists from the current session's parameters, turning each launch URL
 * into a full URL through the session. It also registers the adapter as a listener, so a later
 * onSessionOpened reloads it. All row positions derive from the custom list size and the URS flag,
 * so getCount, getItem, getItemViewType and getView stay consistent only when these change
 * together. Item taps go to SessionBookmarkClickListener, which calls recordVisit.
 */
package net.jalnero.junos.pulse.android.bookmarks;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import net.jalnero.junos.pulse.android.AppState;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.data.JunosDbAdapter;
import net.jalnero.junos.pulse.android.session.SessionListener;
import net.jalnero.junos.pulse.android.session.SessionManager;
import net.jalnero.xplatform.SessionWebBookmark;

public final class SessionBookmarkAdapter extends BaseAdapter implements SessionListener {
    
    /**
     * Package-visible so the click listener can start activities and reach the hosting Activity.
     */
    Context context;
    private LayoutInflater inflater;
    JunosDbAdapter bookmarkStore;
    private ArrayList roleBookmarks;
    private ArrayList customBookmarks;
    /**
     * When true, one extra row sits at position 1 and shifts every later position down by one.
     */
    private boolean ursInProgress;
    
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    
    public SessionBookmarkAdapter(Context appContext) {
        context = appContext;
        inflater = LayoutInflater.from(context);
        
        bookmarkStore = new JunosDbAdapter(context);
        roleBookmarks = new ArrayList();
        customBookmarks = new ArrayList();
        ursInProgress = false;
    }

    /**
     * Returns the first history entry whose URL equals the argument, or null if none does; entry
     * URLs must be non-null.
     */
    private Bookmark findBookmarkByUrl(String url) {
        Iterator i = getSessionApplication().getHistory().iterator();
        while (i.hasNext()) {
            Bookmark existingBookmark = (Bookmark)i.next();
            if (existingBookmark.getUrl().equals(url)) {
                return existingBookmark;
            }
        }

        return null;
    }

    // Stamps the visit time on the matching history entry, or inserts the bookmark if none matches
    void recordVisit(Bookmark b) {
        // Same search-then-update-or-insert as BookmarkListAdapter.recordVisit; the store is
        // opened first and closed once either branch has written.
        bookmarkStore.open();
        Bookmark existingBookmark = null;
        String bookmarkUrl = b.getUrl();
        Iterator i = getSessionApplication().getHistory().iterator();
        while (i.hasNext()) {
            existingBookmark = (Bookmark)i.next();
            if (existingBookmark.getUrl().equals(bookmarkUrl)) {
                break;
            }
            else {
                existingBookmark = null;
            }
        }
        if (existingBookmark != null) {
            existingBookmark.setVisitTime(System.currentTimeMillis());
            bookmarkStore.updateHistory(existingBookmark, getSessionApplication().getSessionToken(), getSessionApplication().getUserName());
            getSessionApplication().addHistoryEntry(existingBookmark);
        }
        else {
            b.setVisitTime(System.currentTimeMillis());
            bookmarkStore.insertHistory(b, getSessionApplication().getSessionToken(), getSessionApplication().getUserName());
            getSessionApplication().addHistoryEntry(b);
        }
        
        bookmarkStore.close();
    }
    
    
    final AppState getSessionApplication() {
        return (AppState)context.getApplicationContext();
    }
    
    /**
     * Rebuilds both lists from the session without touching the URS flag or notifying the list;
     * with no session both lists are left empty.
     */
    private void loadBookmarks()  {
        roleBookmarks.clear();
        customBookmarks.clear();
        
        String bookmarkUrl;
        Bookmark existingBookmark;
        SessionManager session = getSessionApplication().getSession();
        if (session == null) {
            return;
        }
        
        java.util.List<SessionWebBookmark> customBookmarksList = session.getParams().getCustomBookmarks();
        for (SessionWebBookmark b : customBookmarksList) {
            bookmarkUrl = session.buildUrl(b.getLaunchURL());
            existingBookmark = new Bookmark(b.getName(), bookmarkUrl);
            customBookmarks.add(existingBookmark);
        }

        java.util.List<SessionWebBookmark> roleBookmarksList = session.getParams().getRoleBookmarks();
        for (SessionWebBookmark b : roleBookmarksList) {
            bookmarkUrl = session.buildUrl(b.getLaunchURL());
            existingBookmark = new Bookmark(b.getName(), bookmarkUrl);
            roleBookmarks.add(existingBookmark);
        }
    }

    private static final int getBaseOffset() {
        return 0;
    }

    private int getRoleHeaderPosition() {
        // Top header, then the URS row if shown, then the custom items; e.g. 2 custom items with
        // URS shown give position 1 + 2 + 1 = 4.
        return (1 + customBookmarks.size() + getUrsOffset());
    }

    private int getUrsOffset() {
        return (ursInProgress)? 1 : 0;
    }

    private int getCustomStartPosition() {
        // Custom items follow the top header and, if present, the URS row: position 2 with URS
        // shown, 1 without.
        return (1 + getUrsOffset());
    }

    private int getRoleStartPosition() {
        return (1 + getRoleHeaderPosition());
    }

    
    public final void reloadBookmarks() {
        String bookmarkUrl;
        Bookmark existingBookmark;
        SessionManager session = getSessionApplication().getSession();
        // The flag is set before the lists are rebuilt and the list is notified, since every
        // position depends on it; with no session it is false.
        if (session != null) {
            // Registration happens on each reload as well as through registerSessionListener.
            session.addListener(this);
            if (session.getParams().getURSInProgress()) {
                ursInProgress = true;
            }
            else {
                ursInProgress = false;
            }
        }
        else {
            ursInProgress = false;
        }
        
        roleBookmarks.clear();
        customBookmarks.clear();
        
        // The session is read again after registration; if none exists both lists stay empty and
        // only the two headers are shown.
        session = getSessionApplication().getSession();
        if (session != null) {
            java.util.List<SessionWebBookmark> customBookmarksList = session.getParams().getCustomBookmarks();
            for (SessionWebBookmark b : customBookmarksList) {
                bookmarkUrl = session.buildUrl(b.getLaunchURL());
                existingBookmark = new Bookmark(b.getName(), bookmarkUrl);
                customBookmarks.add(existingBookmark);
            }

            java.util.List<SessionWebBookmark> roleBookmarksList = session.getParams().getRoleBookmarks();
            for (SessionWebBookmark b : roleBookmarksList) {
                bookmarkUrl = session.buildUrl(b.getLaunchURL());
                existingBookmark = new Bookmark(b.getName(), bookmarkUrl);
                roleBookmarks.add(existingBookmark);
            }
        }
        
        // Notifying after both the flag and the lists are updated keeps the counts and positions
        // in step for the redraw.
        super.notifyDataSetChanged();
    }

    @Override
    public final void onSessionOpened(SessionManager session, int state) {
        // A newly opened session may carry different bookmarks and URS state, so the whole list is
        // rebuilt.
        reloadBookmarks();
    }

    @Override
    public final void onSessionClosed(SessionManager session, int state) {
    }

    public final void registerSessionListener() {
        // Without a session nothing is registered, so onSessionOpened won't trigger a reload until
        // reloadBookmarks runs.
        SessionManager session = getSessionApplication().getSession();
        if (session != null) {
            session.addListener(this);
        }
    }

    @Override
    public final int getCount() {
        // + 2 for the two header rows
        int count = (2 + customBookmarks.size() + roleBookmarks.size());
        // Example: 2 custom and 3 role bookmarks with URS shown give 2 + 2 + 3 + 1 = 8 rows: 0
        // header, 1 URS, 2-3 custom, 4 role header, 5-7 role.
        if (ursInProgress) {
            count++;
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        // The header checks come first so header positions never fall into an item range; header
        // bookmarks have empty URLs and are ignored on tap.
        if (position == 0) {
            return new Bookmark(context.getString(R.string.bookmarks), "");
        }
        else if (position == getRoleHeaderPosition()) {
            return new Bookmark(context.getString(R.string.roleBookmarks), "");
        }
        else if (ursInProgress && position == getUrsOffset()) {
            return new Bookmark(context.getString(R.string.ursInProgress), "");
        }
        else if (position >= getCustomStartPosition() && position < (getCustomStartPosition() + customBookmarks.size())) {
            // E.g. with URS shown, position 3 gives offset 3 - 2 = 1, the second custom bookmark.
            int offset = (position - getCustomStartPosition());
            return customBookmarks.get(offset);
        }
        else if (position >= getRoleStartPosition() && position < (getRoleStartPosition() + roleBookmarks.size())) {
            int offset = (position - getRoleStartPosition());
            return roleBookmarks.get(offset);
        }
        else {
            // Positions outside every range get an empty bookmark rather than an exception.
            return new Bookmark("", "");
        }
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the URS row uses the section layout; both header rows use the item layout with the
        // icon hidden.
        if (ursInProgress && position == getUrsOffset()) {
            return TYPE_HEADER;
        }
        else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two row types match the two layouts inflated in getView.
        return 2;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // The recycled view's kind is detected by whether its layout contains the section view,
        // since the list may hand over a view of the other type.
        int convertViewType = (convertView != null && convertView.findViewById(R.id.SectionLayout) != null)? TYPE_HEADER : TYPE_ITEM;
        SectionRowHolder holder;
        Bookmark b;
        // A new view is inflated when there is none or its layout doesn't match the row's type;
        // otherwise its tag's holder is reused.
        if (convertView == null || type != convertViewType) {
            holder = new SectionRowHolder(this);
            if (type == TYPE_ITEM) {
                convertView = inflater.inflate(R.layout.bookmark_list_row, null);
                holder.icon  = (ImageView)convertView.findViewById(R.id.BookmarkIcon);
                holder.title = (TextView)convertView.findViewById(R.id.BookmarkName);
            }
            else if (type == TYPE_HEADER) {
                convertView = inflater.inflate(R.layout.section_list_row, null);
                holder.title = (TextView)convertView.findViewById(R.id.SectionTextView);
            }
            
            convertView.setTag(holder);
        }
        else {
            holder = (SectionRowHolder)convertView.getTag();
        }
        
        b = (Bookmark)getItem(position);
        holder.bookmark = b;
        // Header rows use the item layout, so icon is present to hide; the check runs before the
        // URS branch, which must not touch the null icon.
        if (position == getRoleHeaderPosition() || position == 0) {
            // this is a header row
            holder.title.setText(Html.fromHtml("<big><b>"+b.getName()+"</b></big>"));
            holder.icon.setVisibility(View.GONE);
        }
        else if (ursInProgress && position == getUrsOffset()) {
            holder.title.setText(b.getName());
        }
        else {
            holder.title.setText(b.getName());
            // Restored because a recycled item view may have served as a header with its icon
            // hidden.
            holder.icon.setVisibility(View.VISIBLE);
        
            convertView.setTag(holder);
        
            convertView.setOnClickListener(new SessionBookmarkClickListener(this));
        }
        
        return convertView;
    }
}
