/*
 * Clears history through the adapter that HistoryActivity exposes statically; when that getter
 * returns null, the click does nothing.
 */
package net.jalnero.junos.pulse.android.ui;

import android.view.View;

import net.jalnero.junos.pulse.android.bookmarks.BookmarkListAdapter;

final class HistoryClickListener implements View.OnClickListener {

	private TabIntranetActivity activity;
	
	HistoryClickListener(TabIntranetActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		BookmarkListAdapter bookmarkAdapter = HistoryActivity.getHistoryAdapter();
		if(bookmarkAdapter != null) {
			bookmarkAdapter.clearBookmarks();
		}
	}

}
