package net.jalnero.junos.pulse.android.ui;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.message.InAppMessage;

/**
 * Rows of IAMHistoryActivity's message list. Each row carries its position as an Integer tag;
 * a tap on its text goes to the activity, which reads the tag from the text's parent.
 */
final class MessageListAdapter extends BaseAdapter {
	private IAMHistoryActivity activity;

	MessageListAdapter(IAMHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return activity.messages == null ? 0 : activity.messages.size();
	}

	@Override
	public final Object getItem(int position) {
		return activity.messages.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row;
		TextView text;
		if (convertView instanceof LinearLayout) {
			row = (LinearLayout) convertView;
			text = (TextView) row.getChildAt(0);
		} else {
			row = new LinearLayout(activity);
			text = new TextView(activity);
			text.setPadding(8, 16, 8, 16);
			text.setOnClickListener(activity);
			row.addView(text, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		row.setTag(Integer.valueOf(position));

		InAppMessage message = (InAppMessage) getItem(position);
		String title = message.getTitle();
		if (TextUtils.isEmpty(title)) {
			title = activity.getString(R.string.iam_history_title_placeholder_message,
					activity.getString(R.string.browser_name));
		}
		text.setText(title);
		// unread messages stand out in bold
		text.setTypeface(Typeface.defaultFromStyle(message.isRead() ? Typeface.NORMAL : Typeface.BOLD));
		return row;
	}
}
