/*
 * List screen for history entries backed by a BookmarkListAdapter, meant only for UI mode 0; in
 * any other mode it finishes itself on create and on resume. The adapter sits in a static field so
 * other classes can reach it, and each resume shows the intranet tab's Go button and reloads the
 * list.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.bookmarks.BookmarkListAdapter;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

public class HistoryActivity extends ListActivity {

	/**
	 * Replaced on every onCreate; getHistoryAdapter returns null before the first one runs.
	 */
	private static BookmarkListAdapter historyAdapter;

	public static BookmarkListAdapter getHistoryAdapter() {
		return historyAdapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish does not return from onCreate, so the layout and adapter are still set up.
		if (PreferenceStore.getUiMode() != 0) {
			finish();
		}
		setContentView(R.layout.list_layout);

		getListView().setItemsCanFocus(false);
		historyAdapter = new BookmarkListAdapter(this);
		setListAdapter(historyAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (PreferenceStore.getUiMode() != 0) {
			finish();
		}
		TabIntranetActivity.getGoButton().setVisibility(View.VISIBLE);
		BookmarkListAdapter adapter = (BookmarkListAdapter) getListAdapter();
		adapter.reloadItems();
	}
}
