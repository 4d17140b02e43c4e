/*
 * Lists session bookmarks through a SessionBookmarkAdapter, only in UI mode 0; any other mode
 * closes the screen on create and on resume. Each resume hides the shared Go button obtained from
 * TabIntranetActivity and reloads the bookmarks, and each pause calls the adapter's
 * registerSessionListener.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.bookmarks.SessionBookmarkAdapter;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

/**
 * Bookmarks main screen
 *
 */
public class BookmarksActivity extends ListActivity
{
	private ListView listView;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        int uiMode = PreferenceStore.getUiMode();
        // finish() does not stop onCreate, so the layout and adapter below are still set up.
        if (uiMode != 0)
        {
        	this.finish();
        }

        setContentView(R.layout.intranet_bookmarks_phone);

        listView = getListView();
        // With item focus off, taps go to the list rows rather than to focusable views inside
        // them.
        listView.setItemsCanFocus(false);
        setListAdapter(new SessionBookmarkAdapter(this));
    }

	@Override
	protected void onPause()
	{
		super.onPause();
		// The cast assumes the adapter set in onCreate, since nothing else here replaces it.
		SessionBookmarkAdapter adapter = (SessionBookmarkAdapter)this.getListAdapter();
		adapter.registerSessionListener();
	}
        
    @Override
    protected void onResume()
    {
        super.onResume();
        
        int uiMode = PreferenceStore.getUiMode();
        if (uiMode != 0)
        {
        	this.finish();
        }

        // hide Go button 
        Button goButton = TabIntranetActivity.getGoButton(); 
        goButton.setVisibility(View.GONE);
        
		// reload bookmarks
		SessionBookmarkAdapter adapter = (SessionBookmarkAdapter)this.getListAdapter();
        // Reloading on every resume makes bookmark changes made while the screen was hidden show
        // up on return.
        adapter.reloadBookmarks();
    }
}
