/*
 * Shows the session's visit history as a list with one header row above the entries. reloadItems
 * copies the in-memory history kept by the AppState application into the adapter's own list. Each
 * item row gets a BookmarkClickListener, which calls back into recordVisit before opening the
 * link. recordVisit and clearBookmarks keep the database store and the in-memory history in step,
 * and each call opens the store before use and closes it after.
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

public final class BookmarkListAdapter extends BaseAdapter {
    
    /**
     * Package-visible so the click listener can start activities from it and finish it as an
     * Activity.
     */
    Context context;
    private LayoutInflater inflater;
    JunosDbAdapter bookmarkStore;
    /**
     * Snapshot of the history taken by reloadItems; it changes only through reloadItems or
     * clearBookmarks.
     */
    private ArrayList items;
    
    public BookmarkListAdapter(Context appContext) {
        context = appContext;
        inflater = LayoutInflater.from(context);
        
        bookmarkStore = new JunosDbAdapter(context);
        items = new ArrayList();
    }
    
    // Stamps the visit time on the matching history entry, or inserts the bookmark if none matches
    void recordVisit(Bookmark b) {
        // The search compares URLs with equals, so each history entry must have a non-null URL;
        // the mismatch branch resets existingBookmark, leaving it non-null only when the loop
        // broke on a match.
        bookmarkStore.open();
        Bookmark existingBookmark = null;
        Iterator i = getSessionApplication().getHistory().iterator();
        while (i.hasNext()) {
            existingBookmark = (Bookmark)i.next();
            if (existingBookmark.getUrl().equals(b.getUrl())) {
                break;
            }
            else {
                existingBookmark = null;
            }
        }
        if (existingBookmark != null) {
            // The history entry is updated rather than the passed bookmark, so the stored row
            // keeps its identity; the passed bookmark gets no visit time in this branch.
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
    
    
    /**
     * Requires the application class to be AppState, or the cast throws ClassCastException.
     */
    final AppState getSessionApplication() {
        return (AppState)context.getApplicationContext();
    }
    
    /**
     * Empties the in-memory history, every stored history row and the displayed items, then
     * redraws so only the header remains.
     */
    public final void clearBookmarks() {
        getSessionApplication().clearHistory();
        bookmarkStore.open();
        bookmarkStore.deleteAllHistory();
        bookmarkStore.close();
        items.clear();
        super.notifyDataSetChanged();
    }
    
    /**
     * Reads from the in-memory history only, not the database, so entries written by recordVisit
     * show up once this is called again.
     */
    public final void reloadItems() {
        items.clear();
        Iterator i = getSessionApplication().getHistory().iterator();
        while (i.hasNext()) {
            items.add((Bookmark)i.next());
        }
        super.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // + 1 for the header row
        return (items.size() + 1);
    }

    @Override
    public final Object getItem(int position) {
        // The header is rebuilt on every call with an empty URL, which the click listener treats
        // as not clickable.
        if (position == 0) {
            return new Bookmark(context.getString(R.string.recentBookmarks), "");
        }
        else {
            // Item rows are shifted by the header, e.g. position 3 returns items[2].
            return items.get(position - 1);
        }
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        BookmarkRowHolder holder;
        Bookmark b;
        // Rows are recycled: a new view is inflated only when none is supplied; otherwise the
        // holder stored in its tag is reused.
        if (convertView == null) {
            holder = new BookmarkRowHolder(this);
            convertView = inflater.inflate(R.layout.bookmark_list_row, null);
            holder.icon  = (ImageView)convertView.findViewById(R.id.BookmarkIcon);
            holder.title = (TextView)convertView.findViewById(R.id.BookmarkName);

            convertView.setTag(holder);
        }
        else {
            holder = (BookmarkRowHolder)convertView.getTag();
        }
        
        b = (Bookmark)getItem(position);
        holder.bookmark = b;
        if (position == 0) {
            // this is the header row
            holder.title.setText(Html.fromHtml("<big><b>"+b.getName()+"</b></big>"));
            holder.icon.setVisibility(View.GONE);
        }
        else {
            holder.title.setText(b.getName());
            // Visibility is reset here because a recycled view may come from the header row, where
            // the icon was hidden.
            holder.icon.setVisibility(View.VISIBLE);
            
            // A fresh listener is attached on each bind; it finds the bookmark through the holder
            // tag set just above.
            convertView.setOnClickListener(new BookmarkClickListener(this));
        }
        
        return convertView;
    }
}
