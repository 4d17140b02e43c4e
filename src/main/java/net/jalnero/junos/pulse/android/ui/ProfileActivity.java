package net.jalnero.junos.pulse.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.jalnero.junos.pulse.android.AppState;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.data.ProfileRecord;

/**
 * List of the saved VPN connections. A tap opens the connection for editing, the create button
 * opens an empty one. While the screen is bound to the security service it asks for a profile
 * update from the management server; the header shows the progress and then the result.
 */
public class ProfileActivity extends RemoteServiceActivity {

	List<ProfileRecord> profiles;
	TextView titleView;
	View progressView;
	ImageView iconView;

	private ProfileListAdapter adapter;
	private final Handler handler = new Handler();
	private final ProfileUpdateCallback updateCallback = new ProfileUpdateCallback(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.profile_activity);

		profiles = ((AppState) getApplicationContext()).getProfiles();

		titleView = (TextView) findViewById(R.id.profile_progress_text);
		progressView = findViewById(R.id.profile_progress);
		iconView = (ImageView) findViewById(R.id.profile_progress_icon);

		ListView list = (ListView) findViewById(R.id.profile_list);
		adapter = new ProfileListAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProfileRecord profile = (ProfileRecord) adapter.getItem(position);
				if (profile != null) {
					Intent edit = new Intent(ProfileActivity.this, CreateProfileActivity.class);
					// CreateProfileActivity reads the id with getLong.
					edit.putExtra("databaseId", profile.getProfileId());
					startActivity(edit);
				}
			}
		});

		// A long press shows the profile's details, where it can be deleted.
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ProfileRecord profile = (ProfileRecord) adapter.getItem(position);
				if (profile != null) {
					startActivity(new Intent(ProfileActivity.this, ViewProfileActivity.class)
						.putExtra("databaseId", profile.getProfileId()));
				}
				return profile != null;
			}
		});

		Button create = (Button) findViewById(R.id.create_profile_button);
		create.setOnClickListener(new CreateProfileListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshProfiles();
	}

	/**
	 * Takes the application's current list again; a profile update replaces that list.
	 */
	final void refreshProfiles() {
		profiles = ((AppState) getApplicationContext()).getProfiles();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onServiceConnected() {
		titleView.setText(R.string.profileProgressUpdating);
		progressView.setVisibility(View.VISIBLE);
		try {
			remoteService.startProfileUpdate(updateCallback);
		} catch (RemoteException e) {
			handleRemoteException(e, this);
			handler.post(new UpdateProfileViewTask(this));
		}
	}

	/**
	 * Called from the service's thread with null on success, else the error text.
	 */
	final void onProfileUpdateResult(String error) {
		if (error == null) {
			handler.post(new ProfileUpdatedTask(this));
		} else {
			handler.post(new UpdateProfileViewTask(this));
		}
	}
}
