/*
 * Adapts ProfileActivity.profiles for a list, building each row from a profile's name and URL. The
 * profile whose id equals the application's active profile id is marked with an activated icon.
 * Rows are recycled when possible and tagged with their ProfileRecord.
 */
package net.jalnero.junos.pulse.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.data.ProfileRecord;

public final class ProfileListAdapter extends BaseAdapter
{
	private ProfileActivity activity;

	protected ProfileListAdapter(ProfileActivity pa) 
	{
		activity = pa;
	}
	
	@Override
	public final int getCount()
	{
		return activity.profiles.size();
	}
	
	@Override
	public final Object getItem(int position)
	{
		// Positions past the end yield null, and getView then returns null for them.
		return position < activity.profiles.size() ? activity.profiles.get(position) : null;
	}
	
	@Override
	public final long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		ProfileRecord item = (ProfileRecord) getItem(position);
		if (item == null)
		{
			return null;
		}
		View view;
		if (convertView == null)
		{
			view = activity.getLayoutInflater().inflate(R.layout.profile_item, null);
		}
		else
		{
			view = convertView;
		}
		// The tag is the record itself, not its position.
		view.setTag(item);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView url = (TextView) view.findViewById(R.id.url);
		// A recycled view may still carry the activated icon, so the else branch clears all four
		// compound drawables; only the right-hand slot is ever set here.
		if (item.getProfileId() == ((JunosApplication) activity.getApplicationContext()).getActiveProfileId())
		{
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_activated, 0);
		}
		else
		{
			title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);			
		}
		title.setText(item.getProfileName());
		url.setText(item.getProfileUrl());
		
		return view;
	}
}
