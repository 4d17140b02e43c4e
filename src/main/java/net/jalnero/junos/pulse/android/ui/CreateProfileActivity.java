/*
 * Provides a screen that creates a new connection profile or edits a stored one, and shows the
 * current tunnel state while it is open. onCreate reads the launch extras into fields, sets the
 * title, then bindViews fills the form and attaches click listeners that are given this activity
 * and the form views. Which listeners are attached depends on whether a database id was supplied.
 * The save, update, URL and name-check methods write through ConnectionManager and the application
 * object and then finish the activity, sometimes starting SignInActivity first. onResume and
 * onPause start and cancel a CountdownTimer, which reports back through onTick and onFinished.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.UUID;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.ConnectionManager;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.core.status.CountdownListener;
import net.jalnero.junos.pulse.android.core.status.CountdownTimer;
import net.jalnero.junos.pulse.android.data.JunosDbAdapter;
import net.jalnero.junos.pulse.android.data.ProfileRecord;

/**
 * Implements CountdownListener so the status timer started in onResume can push elapsed-time text
 * and session expiry back to this screen.
 */
public class CreateProfileActivity extends Activity implements CountdownListener {

	private static String fileExtension = "extension";
	private final String className = this.getClass().getName();
	private JunosDbAdapter profileDatabase;

	private static int sequence = 0;
	private static int mode = 1;
	private Handler handler = new Handler();
	private CountdownTimer statusPoller;

	/**
	 * Stays 0 unless the extras carry the command key. Value 1 is the only command that prefills
	 * the form and forwards the extras bundle to sign-in.
	 */
	int vpnCommand = 0;
	/**
	 * Prefill values from the launch extras; each stays null when its key is absent.
	 */
	private String url = null;
	private String username = null;
	private String realm = null;
	private String role = null;
	private String certPath = null;
	private String keyPath = null;
	/**
	 * Holds the launch intent's extras bundle. saveProfile writes stored profile values back into
	 * this same bundle before forwarding it to SignInActivity.
	 */
	Bundle extras= null;
	/**
	 * True only when editing a stored profile whose record reports isMdm; name and URL are then
	 * shown as labels instead of editable fields.
	 */
	Boolean viewOnly = false;

	private JunosApplication getJunosApplication() {
		return (JunosApplication)getApplicationContext();
	}
	/**
	 * -1 means create mode; any other value is the database id of the profile being edited.
	 */
	long profileId = -1L;
	/**
	 * When true, saving starts SignInActivity instead of possibly making the new profile the
	 * active one.
	 */
	boolean signIn;
	/**
	 * Read only when the command is not valid, and forwarded to sign-in only if host and dsid are
	 * both non-null.
	 */
	String host;
	String dsid;
	private int nextAction;
	TextView timeView;
	TextView statusView;
    ImageView logoView;
	ConnectionManager profileManager;

	/**
	 * Supports two key schemes. A valid command reads mixed-case keys, and only command 1 loads
	 * them. Otherwise the upper-case URL, HOST and DSID keys are read. The id, sign-in flag and
	 * next action are read in both cases, defaulting to -1, false and -1.
	 */
	private void readExtras(Intent intent)
	{
		extras = intent.getExtras();
		if (extras != null)
		{
			vpnCommand = extras.getInt("Junos Pulse Vpn Command");

			if(ExplicitIntentActivity.isValidCommand(vpnCommand))	{
				if(vpnCommand == 1)	{
					url = extras.getString("Url");
					username = extras.getString("Username");
					realm = extras.getString("Realm");
					role = extras.getString("Role");
					certPath = extras.getString("Certpath");
					keyPath = extras.getString("Keypath");
				}
			} else {
				url = extras.getString("URL");
				host = extras.getString("HOST");
		        dsid = extras.getString("DSID");
			}

            profileId = extras.getLong("databaseId", -1L);
            signIn = extras.getBoolean("sign_in", false);
            nextAction = extras.getInt("next", -1);
        }
	}

	/**
	 * Each saved profile gets a fresh random UUID, and the returned id identifies the new record.
	 */
	final void saveProfile(String name, String url, String username, String realm, String role, String certPath, String keyPath) {
        int profileID = profileManager.addConnection(name, url, username, realm, role, certPath, keyPath, UUID.randomUUID().toString());
        if (signIn) {
        	// For command 1 the values just stored are read back and replace the four prefill keys
        	// in extras, so sign-in receives the saved values rather than the raw launch values.
        	if(vpnCommand == 1)	{
	        	ProfileRecord profile = getJunosApplication().findProfile( profileID );
	    		extras.putString("Url", profile.getProfileUrl());
	    		extras.putString("Username", profile.getUsername());
	    		extras.putString("Realm", profile.getRealm());
	    		extras.putString("Role", profile.getRole());
        	}
            // This local Intent shadows the boolean signIn field within this block.
            Intent signIn = new Intent(this, SignInActivity.class);
            // This local re-reads the command from the bundle and shadows the vpnCommand field.
            int vpnCommand = extras.getInt("Junos Pulse Vpn Command");
            if(ExplicitIntentActivity.isValidCommand(vpnCommand))	{
            	if(vpnCommand == 1)	{
            		signIn.putExtras(extras);
            	}
            } else {
            	if ((host != null) && (dsid != null))
	            {
	            	signIn.putExtra("HOST", host);
	            	signIn.putExtra("DSID", dsid);
	            }
            }
            startActivity(signIn);
        } else {
        	// The new profile becomes active only when none is active yet, so adding a second
        	// profile keeps the existing default.
        	if (getJunosApplication().getActiveProfileId() == -1L)
        		getJunosApplication().setActiveProfile(profileID);
        }
		finish();
	}

	/**
	 * Writes the same four keys that SignInActivity receives under command 1.
	 */
	private void copyProfileToExtras(ProfileRecord profile)	{
		extras.putString("Url", profile.getProfileUrl());
		extras.putString("Username", profile.getUsername());
		extras.putString("Realm", profile.getRealm());
		extras.putString("Role", profile.getRole());
	}

	/**
	 * The prefix checks ignore case, but the rest of the URL keeps its case. For example, the http
	 * prefix followed by "Host/x" gives the https prefix followed by "Host/x", and plain "host"
	 * gives the https prefix followed by "host". A null url throws at toLowerCase.
	 */
	final String normalizeUrl(String url) {
		if (!url.toLowerCase().startsWith(getString(R.string.profile_default_https))) {
			String https = getString(R.string.profile_default_http);
			if (url.toLowerCase().startsWith(https)) {
				// startsWith already matched, so this index is 0 and the substring drops exactly
				// the http prefix.
				int start = url.toLowerCase().indexOf(https);
				url = url.substring(start + https.length());
			}
			url = getString(R.string.profile_default_https) + url;
		}
		return url;
	}

	/**
	 * Passes the stored id and the viewOnly flag along with the edited values, then closes without
	 * any name check of its own.
	 */
	final void updateProfile(String name, String url, String username, String realm, String role, String certPath, String keyPath) {
        profileManager.editConnection(profileId, name, url, username, realm, role, certPath, keyPath, viewOnly);
		finish();
	}

	/**
	 * Matching is exact and case-sensitive. In edit mode the profile's own record is skipped, so
	 * it may keep its name. Editing id 5 named "Work" returns true, unless another record such as
	 * id 7 is also named "Work".
	 */
	final boolean isNameAvailable(String name) {
		boolean result = true;
		for (ProfileRecord profile : getJunosApplication().getProfiles()) {
			if (profile.getProfileName().equals(name) && (profileId == -1L || profileId != profile.getProfileId())) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Steps run in order: launch prefills first, then the stored record overwrites them in edit
	 * mode, then viewOnly decides which name and URL views are visible.
	 */
	private void bindViews() {
		CheckBox useCert = (CheckBox) findViewById(R.id.useCert);
		EditText nameView = (EditText) findViewById(R.id.name);
		EditText url = (EditText) findViewById(R.id.url);
		EditText certificatePath = (EditText) findViewById(R.id.certificate_path);
        EditText keyPath = (EditText) findViewById(R.id.key_path);
        EditText username = (EditText) findViewById(R.id.username);
        EditText realmView = (EditText) findViewById(R.id.realm);
        EditText roleView = (EditText) findViewById(R.id.role);
        Button save = (Button) findViewById(R.id.save_button);
        Button update = (Button) findViewById(R.id.update_button);
        Button cancel = (Button) findViewById(R.id.cancel_button);
        Button setDefault = (Button) findViewById(R.id.set_default_button);
        Button saveProfile = (Button) findViewById(R.id.save_profile_button);
        Button pickFile1 = (Button) findViewById(R.id.pickFile1);
        Button pickFile2 = (Button) findViewById(R.id.pickFile2);
        View checkBox = findViewById(R.id.enableCertCheckBox);
        TextView nameHolder = (TextView) findViewById(R.id.nameHolder);
        TextView urlHolder = (TextView) findViewById(R.id.urlHolder);

        timeView = (TextView)findViewById(R.id.vpn_timer);
       	statusView = (TextView)findViewById(R.id.tunnel_status);
        logoView = (ImageView) findViewById(R.id.tunnel_icon);

        if (this.url != null) {
        	url.setText("https://" + this.url);
        	nameView.setText(this.url);
        }
        if(this.username != null)
        	username.setText(this.username);
        if(this.realm != null)
        	realmView.setText(this.realm);
        if(this.role != null)
        	roleView.setText(this.role);

        useCert.setOnCheckedChangeListener(new VisibilityToggleListener(this, checkBox));
        pickFile1.setOnClickListener(new FirstFilePickClickListener(this));
        pickFile2.setOnClickListener(new SecondFilePickClickListener(this));

		// The certificate checkbox is ticked when either path is non-empty, and only the non-empty
		// path is filled in.
		if (!TextUtils.isEmpty(certPath) || !TextUtils.isEmpty(this.keyPath)) {
			useCert.setChecked(true);
			if (!TextUtils.isEmpty(certPath)) {
				certificatePath.setText(certPath);
			}
			if (!TextUtils.isEmpty(this.keyPath)) {
				keyPath.setText(this.keyPath);
			}
		}

        if (profileId == -1L) {
        	save.setOnClickListener(new ProfileSaveClickListener(this, nameView, url, username, realmView, roleView, useCert, certificatePath, keyPath));
        } else {
            ProfileRecord profile = getJunosApplication().findProfile( profileId );
            // A complete stored record replaces any prefilled certificate and key paths, even
            // empty ones.
            if (profile != null && profile.isComplete()) {
            	useCert.setChecked(true);
                certificatePath.setText(profile.getCertPath());
                keyPath.setText(profile.getKeyPath());
            }

            // Change the UI to support Update, Save as Default, Cancel operations.
            save.setVisibility(View.GONE);
            update.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
            saveProfile.setVisibility(View.VISIBLE);
            if(profile != null)
            {
            	nameView.setText(profile.getProfileName());
            	nameHolder.setText(profile.getProfileName());
           		url.setText(profile.getProfileUrl());
           		urlHolder.setText(profile.getProfileUrl());
           		username.setText(profile.getUsername());
                realmView.setText(profile.getRealm());
                roleView.setText(profile.getRole());
            }

            update.setOnClickListener(new ProfileUpdateClickListener(this, nameView, url, username, realmView, roleView, useCert, certificatePath, keyPath));
            cancel.setOnClickListener(new CancelClickListener(this));
            saveProfile.setOnClickListener(new SaveProfileClickListener(this));

            // The set-default button appears only when this profile is not already the active one.
            if (getJunosApplication().getActiveProfileId() != profileId) {
            	setDefault.setVisibility(View.VISIBLE);
            	setDefault.setOnClickListener(new DefaultConnectionClickListener(this));
            }
        }

        if(viewOnly)
        {
        	nameHolder.setVisibility(View.VISIBLE);
        	urlHolder.setVisibility(View.VISIBLE);
        	nameView.setVisibility(View.GONE);
            url.setVisibility(View.GONE);
            saveProfile.setVisibility(View.GONE);
        } else {
        	nameHolder.setVisibility(View.GONE);
        	urlHolder.setVisibility(View.GONE);
        	nameView.setVisibility(View.VISIBLE);
            url.setVisibility(View.VISIBLE);
        }
	}

	private void launchSignIn()
	{
		// Forwards to SignInActivity with the same rules as saveProfile, but does not create a
		// profile or finish this screen.
		Intent signIn = new Intent(CreateProfileActivity.this, SignInActivity.class);
        int vpnCommand = extras.getInt("Junos Pulse Vpn Command");
        if(ExplicitIntentActivity.isValidCommand(vpnCommand))	{
        	if(vpnCommand == 1)	{
        		signIn.putExtras(extras);
        	}
        } else {
        	if ((host != null) && (dsid != null))
            {
            	signIn.putExtra("HOST", host);
            	signIn.putExtra("DSID", dsid);
            }
        }
        startActivity(signIn);
	}

	@Override
	public final void onTick(String timeString)
	{
		timeView.setText(timeString);
		FileLogger.debug("Updating time : " + timeString);
	}

	@Override
	public final void onFinished()
	{
		// The session is cleared first, then the UI reset is posted through the handler. The
		// handler was created with the activity, so the reset runs on the main thread.
		getJunosApplication().clearSession();
		handler.post( new ProfileResetTask(this) );
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 fills the certificate path and 1 the key path from the "file_name" extra;
		// other codes and non-OK results leave the form unchanged.
		if (resultCode == Activity.RESULT_OK) {
			String value = data.getStringExtra("file_name");
			switch (requestCode) {
			case 0:
				EditText certificatePath = (EditText) this.findViewById(R.id.certificate_path);
				certificatePath.setText(value);
				break;
			case 1:
				EditText keyPath = (EditText) this.findViewById(R.id.key_path);
				keyPath.setText(value);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// PreferenceStore must be initialised before getUiMode is read; a nonzero UI mode closes
		// this screen.
		PreferenceStore.init(getApplicationContext());
		if(PreferenceStore.getUiMode() != 0)
			finish();
    	// Android requires window features to be requested before setContentView.
    	boolean featureGranted = requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_profile_activity);


		// Must run before the title and bindViews, because both depend on profileId.
		readExtras(getIntent());

		TextView tv = (TextView)findViewById(R.id.title_text);
		if(profileId != -1L)
		{
	        if(featureGranted)
	        	if(tv != null)
	        	{
	        		tv.setText(R.string.profile_edit_title);
	            	ProfileRecord profile = getJunosApplication().findProfile(profileId);
	            	// viewOnly is decided here, before bindViews reads it to hide the editable
	            	// name and URL.
	            	viewOnly = profile != null && profile.isMdm();
	        	}
		} else {
	        if(featureGranted)
	        	if(tv != null)
	        		tv.setText(R.string.profile_create_title);
		}

        profileDatabase = new JunosDbAdapter( this );
        // Created before bindViews, so it is already set when saveProfile or updateProfile run
        // later.
        profileManager = new ConnectionManager(getJunosApplication());

        bindViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops ticks while the screen is hidden; onResume starts the timer again.
        if (statusPoller != null) statusPoller.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
		if(PreferenceStore.getUiMode() != 0)
				finish();
        else if (getJunosApplication().getConnectionState().isConnected()) {
        	// One timer is created lazily and reused across resumes.
        	if (statusPoller == null) statusPoller = new CountdownTimer(this, getJunosApplication());
        	statusPoller.start();

			logoView.setImageResource(R.drawable.jboot);
			ConnectionIconHelper.setConnectionIcon(getJunosApplication(), logoView);

        	String username = getJunosApplication().getUserName();
        	if(username != null)
        	{
        		statusView.setText(username);
        		statusView.setVisibility(View.VISIBLE);
        	}
        } else {
        	timeView.setText(R.string.label_status_disconnected);
        	statusView.setVisibility(View.GONE);
        	logoView.setImageResource(R.drawable.transparent);
        }
    }

}
