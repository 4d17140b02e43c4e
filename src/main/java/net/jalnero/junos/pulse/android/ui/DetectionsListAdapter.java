/*
 * Adapts DetectionsActivity.detections for a list. Each row is inflated or recycled, tagged with
 * its position and filled from the item's icon, title, description and state. The row is then
 * shown in its action form or its plain form, depending on which position the activity's
 * actionView tag names. The remove icon in each row reports clicks to the activity.
 */
package net.jalnero.junos.pulse.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.FileLogger;

public final class DetectionsListAdapter extends BaseAdapter
{
	private DetectionsActivity activity;
	
	protected DetectionsListAdapter(DetectionsActivity da) 
	{
		activity = da;
	}
	
	@Override
	public final int getCount()
	{
		return activity.detections.size();
	}
	
	@Override
	public final Object getItem(int position)
	{
		// Positions at or past the list size yield null rather than throwing.
		if (position < activity.detections.size())
		{
			return activity.detections.get(position);
		}
		else
		{
			FileLogger.error("getItem returning null, crashing app");
			return null;
		}
	}
	
	@Override
	public final long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// A null item makes getView return null instead of a row.
		DetectionItem item = (DetectionItem)getItem(position);
		if (item == null)
		{
			return null;
		}
		View view;
		if (convertView == null)
		{
			view = activity.getLayoutInflater().inflate(R.layout.detection_item, null);
		}
		else
		{
			view = convertView;
		}
		// The position stored here is the same number that is compared against actionView's tag
		// below.
		view.setTag(Integer.valueOf(position));
		ImageView removeIcon = (ImageView) view.findViewById(R.id.removeIcon);
		removeIcon.setOnClickListener(activity);
		// Clicks on this icon go to the activity, which sees the Integer 3 as the icon's tag.
		removeIcon.setTag(Integer.valueOf(3));
		// Set up the views for the child items
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        ImageView typeIcon = (ImageView) view.findViewById(R.id.type);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView status = (TextView) view.findViewById(R.id.status);
        TextView desc = (TextView) view.findViewById(R.id.description);
        icon.setImageDrawable(item.icon);
        // State -1 replaces the item's icon with an error icon and shows "not configured". States
        // 0, 1 and 2 show unknown, restricted and unrestricted, and only state 2 uses the open
        // status icon.
        switch(item.state)
        {
            case -1:
                typeIcon.setImageResource(R.drawable.status_restricted);
                icon.setImageResource(R.drawable.ic_error);
                status.setText(R.string.state_not_configured);
                break;
            case 0:
                typeIcon.setImageResource(R.drawable.status_restricted);
                icon.setImageDrawable(item.icon);
                status.setText(activity.getString(R.string.state_unknown));
                break;
            case 1:
                typeIcon.setImageResource(R.drawable.status_restricted);
                icon.setImageDrawable(item.icon);
                status.setText(activity.getString(R.string.state_restricted));
                break;
            case 2:
                typeIcon.setImageResource(R.drawable.status_open);
                icon.setImageDrawable(item.icon); 
                status.setText(activity.getString(R.string.state_unrestricted));
                break;
        }
        title.setText(item.title);
        desc.setText(item.description);
        
        // A recycled view may still carry another row's action layout, so every row is either
        // shown with actions or reset. For example, with actionView tagged 4, only row 4 shows its
        // actions.
        if ((activity.actionView.getTag() != null) && 
        	(((Integer)activity.actionView.getTag()).intValue() == position))
        {
        	activity.showItemActions(view);
        }
        else
        {
        	activity.resetItemView(view);
        }
		return view;
	}
}
