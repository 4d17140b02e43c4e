/*
 * Lists stored in-app messages and opens one when it is tapped. The list is reloaded from
 * MessageStore by refreshMessages on every resume, and a MessageReceiver is registered for the
 * IN_APP_MESSAGE broadcast only while the screen is resumed. A tap marks the message read, then
 * opens IAMDetailActivity for HTML messages or IAMPopupActivity for text messages. Clear all
 * either clears at once or first shows ClearAllMessagesWarningActivity, depending on a stored
 * preference.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.message.InAppMessage;
import net.jalnero.junos.pulse.android.message.MessageStore;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

public class IAMHistoryActivity extends Activity implements View.OnClickListener {
	
	public static final String MESSAGE_DB_ID_EXTRA = "message_db_id";
	
	/**
	 * Has the value 1, which ClearAllMessagesWarningActivity treats as its clear-all mode with the
	 * checkbox shown.
	 */
	public static final int FLAG_SHOW_CHECKBOX = 1;
	public static final int MODE_CONFIRM = 2;
	/**
	 * refreshMessages replaces this list wholesale, and onClick indexes it by row position.
	 */
	List messages = new Vector();

	private MessageListAdapter messageAdapter;
	private BroadcastReceiver inAppReceiver;
	
	/**
	 * Reloads the messages from the store and updates the views
	 */
	final void refreshMessages() {

		if (messages != null && !messages.isEmpty()) {
			messages.clear();
		}

		// A null result is accepted; the check below treats it the same as an empty list.
		messages = MessageStore.getMessages(this.getApplicationContext());

		View messagesContainer = (View)findViewById(R.id.messages_container);

		Button clearAllButton = ((Button)findViewById(R.id.clear_all_btn));
		clearAllButton.setVisibility(View.VISIBLE);
		TextView emptySetTv = (TextView)messagesContainer.findViewById(R.id.message_empty_list);
		ListView messagesLv = (ListView)messagesContainer.findViewById(R.id.messages_list);

        // set appropriate titlebar
        ((TextView)(findViewById(R.id.id_title))).setText(getResources().getString(R.string.browser_name)
        		+ " " 
        		+ getResources().getString(R.string.iam_history_title));
		
		// An empty result shows the empty-list text and disables Clear all. Otherwise the adapter
		// is notified so the list redraws with the new data.
		if ((messages==null) || (messages.isEmpty())){
			emptySetTv.setText(R.string.iamhist_no_messages);
			emptySetTv.setVisibility(View.VISIBLE);
			messagesLv.setVisibility(View.GONE);
			clearAllButton.setEnabled(false);
		}else{
			emptySetTv.setVisibility(View.GONE);
			messagesLv.setVisibility(View.VISIBLE);
			messageAdapter.notifyDataSetChanged();
			clearAllButton.setEnabled(true);
		}
	}        
	
	/**
	 * Callback for "Clear all" button
	 * @param view
	 */
    public void onClearAllClicked( View view ){

    	// When the warning screen handles the clearing, this list reloads in onResume once that
    	// screen closes.
    	if (PreferenceStore.isIamClearWarning()){
    		// show warning with "do not ask again"
			Intent i = new Intent(this, ClearAllMessagesWarningActivity.class);
			i.putExtra("mode", FLAG_SHOW_CHECKBOX);
			startActivity(i);
    	}else{
			MessageStore.clearAll(this);
    		refreshMessages();
    	}
    }

    /**
     * Callback for Message item tap action
     * @param view
     */
	@Override
	public void onClick(View view) {
		
		// The row position comes from the tag on the clicked view's parent, which must hold an
		// Integer.
		int position = (Integer)((View)view.getParent()).getTag();
		InAppMessage inAppMessage;

		// Taps on a row whose position is beyond the current list are ignored.
		if (position < messages.size()){
			inAppMessage = (InAppMessage) messages.get(position);
			// mark the message as read
			MessageStore.markAsRead(this.getApplicationContext(), inAppMessage);

			String title = inAppMessage.getTitle();
			// An empty title is replaced by a placeholder string formatted with the browser name.
			if (TextUtils.isEmpty(title))
				title = getString(R.string.iam_history_title_placeholder_message, getString(R.string.browser_name));

			// An empty text body routes to the detail screen, which then takes its HTML branch;
			// these extra keys must match the ones IAMDetailActivity.populateViews reads.
			if (TextUtils.isEmpty(inAppMessage.getMessage())) {
				// a message with html content as body
				Intent i = new Intent(getApplicationContext(),IAMDetailActivity.class);
				i.putExtra("_id", inAppMessage.getId());
				i.putExtra("title", title);
				i.putExtra("message", inAppMessage.getMessage());
				i.putExtra("htmlContent", inAppMessage.getHtmlContent());
				i.putExtra("leftButtonId", inAppMessage.getLeftButtonId());
				i.putExtra("leftButtonLabel", inAppMessage.getLeftButtonLabel());
				i.putExtra("leftButtonURL", inAppMessage.getLeftButtonUrl());
				i.putExtra("rightButtonId", inAppMessage.getRightButtonId());
				i.putExtra("rightButtonLabel", inAppMessage.getRightButtonLabel());
				i.putExtra("rightButtonURL", inAppMessage.getRightButtonUrl());
				startActivity(i);
			} else {
				// a message with plain text as body
				Intent i = new Intent(getApplicationContext(), IAMPopupActivity.class);
				i.putExtra("title", title);
				i.putExtra("message", inAppMessage.getMessage());
				i.putExtra("link", inAppMessage.getLink());
				startActivity(i);
			}
		}
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_messages_history);

		ListView messagesLv = (ListView)findViewById(R.id.messages_list);
		// Lets focusable views inside rows take focus and clicks, which onClick relies on when it
		// reads the parent row's tag.
		messagesLv.setItemsCanFocus(true);
		messageAdapter = new MessageListAdapter(this);
		messagesLv.setAdapter(messageAdapter);
		
		inAppReceiver = new MessageReceiver(this);
		
	}
	
	@Override
	public void onDestroy() {

		super.onDestroy();
		// Drops the loaded messages when the screen is destroyed.
		messages.clear();
		System.gc();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Makes later getIntent calls return the newest intent; the list itself is reloaded by the
		// onResume that follows.
		setIntent(intent);
	}
	
	@Override
	public void onPause() {
		super.onPause();

		// unregister for in-app message updates
		unregisterReceiver(inAppReceiver);
		
	}
 
	@Override
	public void onResume() {
		// Registration here is paired with unregisterReceiver in onPause. Moving either call
		// breaks that pairing, and unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		super.onResume();

		// register for in-app message updates
		registerReceiver(inAppReceiver, new IntentFilter("net.jalnero.junos.pulse.android.IN_APP_MESSAGE"));
		
		refreshMessages();
	}
	
}
