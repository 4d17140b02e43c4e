/*
 * List adapter that draws the WhitelistActivity's detections. It reads the activity's detections
 * list live for count and items, so the rows follow whatever that list currently holds.
 */
package net.jalnero.junos.pulse.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.R;

public final class WhitelistAdapter extends BaseAdapter {
	
	private WhitelistActivity activity;
	
	protected WhitelistAdapter(WhitelistActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final int getCount() {
		return this.activity.detections.size();
	}

	@Override
    //Object that we are on item i.
	public final Object getItem(int i) {
		return this.activity.detections.get(i);
	}

	@Override
	public final long getItemId(int i) {
		// The position doubles as the id, so ids are not stable across changes to the list.
		return i;
	}

	@Override
	public final View getView(int i, View convertView, ViewGroup parent) {
		DetectionItem detection = (DetectionItem)this.getItem(i);
		// Recycled rows are reused as they are; every field below is reset on each call, so no
		// data from an earlier row remains.
		if(convertView == null) {
			//Get a view for the item we're on.
			convertView = this.activity.getLayoutInflater().
			inflate(R.layout.detection_item, null);
		}
			
		// The row's position is stored as its tag, while each row's action button gets the
		// activity as its listener and the same tag 2.
		convertView.setTag(Integer.valueOf(i));
		
		final View removeAllButton = convertView.findViewById(R.id.whitelist_detection_action_button);
		removeAllButton.setOnClickListener(this.activity);
		removeAllButton.setTag(2);
		
		ImageView icon = (ImageView)convertView.findViewById(R.id.whitelist_detection_icon);
		ImageView expandIcon = (ImageView)convertView.findViewById(R.id.whitelist_detection_expand_icon);
		TextView title = (TextView)convertView.findViewById(R.id.whitelist_detection_title);
		TextView action = (TextView)convertView.findViewById(R.id.whitelist_detection_action);
		TextView category = (TextView)convertView.findViewById(R.id.whitelist_detection_category);
		
		icon.setImageDrawable(detection.icon);
		
		expandIcon.setImageResource(R.drawable.x);
		icon.setImageDrawable(detection.icon);
		
		action.setText(this.activity.getString(R.string.removeAll));
        
		title.setText(detection.title);
		category.setText(String.valueOf(detection.category));
		
		return convertView;
	}

}
