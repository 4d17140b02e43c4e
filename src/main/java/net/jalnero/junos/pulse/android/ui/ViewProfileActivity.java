package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.ConnectionManager;
import net.jalnero.junos.pulse.android.data.ProfileRecord;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

/**
 * Activity to display the details of a Profiles.
 */
public class ViewProfileActivity extends Activity {

    private JunosApplication getJunosApplication() {
        return (JunosApplication) getApplicationContext();
    }

    /**
     * Displays the connection details according to the selection made by the
     * user and saved as an extra in the intent that launched this activity.
     */
    private void populateProfile() {

        // Check whether we have restrictions.
        if (PreferenceStore.getRestrictions() != 0)
        {
            // Any nonzero restriction value closes the view before the intent is read.
            finish();
            return;
        }

        // Get the selected connection's database ID
        long databaseId = getIntent().getExtras()
                                     .getLong("databaseId", -1);

        // Obtain the connection from the application context according to the
        // specified database ID.
        ProfileRecord profile = null;
        // A missing extra reads as -1, and negative IDs are never looked up. The intent must carry
        // extras.
        if (databaseId >= 0) {
            profile = getJunosApplication().findProfile(databaseId);
        }

        // Finish this activity if the profile wasn't retrieved.
        if (profile == null) {
            // Also covers an ID for which the application returns no profile.
            finish();
            return;
        }

        // Update the header.
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setText(getString(R.string.connection_details_title));

        // Set the name.
        TextView name = (TextView) findViewById(R.id.name);
        String nameText = profile.getProfileName();

        // The enforced label is appended in parentheses after the name.
        if (profile.isMdm())
            nameText += " (" + getString(R.string.connection_enforced) + ")";

        // Set the profile name.
        name.setText(nameText);

        // Set the URL.
        TextView url = (TextView) findViewById(R.id.url);
        url.setText(profile.getProfileUrl());

        // Determine the text to display based on the authentication method.
        TextView authenticationText = (TextView) findViewById(R.id.authentication_text);
        boolean showCustomText = false;
        // ProfileRecord keeps no authentication type, so the certificate decides below.
        String authenticationType = null;

        // With no authentication type, a certificate means client-certificate authentication. With
        // neither, authentication is none, and only then is the custom text shown.
        if (TextUtils.isEmpty(authenticationType)) {
            String trustedCert = profile.getCertPath();
            if (TextUtils.isEmpty(trustedCert)) {
                showCustomText = true;
                authenticationText.setText(getString(R.string.connection_authentication_none));
            } else
                authenticationText.setText(getString(R.string.connection_authentication_client_certificate));
        } else {

            // Exact, case-sensitive match. Any other non-empty type is shown as custom.
            if (authenticationType.equals("Token_RSA") ||
                	authenticationType.equals("Token_SafeNet")) {
                authenticationText.setText(getString(R.string.connection_authentication_token));
            } else {
                authenticationText.setText(getString(R.string.connection_authentication_custom));
            }
        }

        // Configure the custom text label and field.
        TextView customLabel = (TextView) findViewById(R.id.custom_text_label);
        TextView customText = (TextView) findViewById(R.id.custom_text);
        // The custom label and text are visible only for "none" authentication; otherwise both are
        // removed from layout.
        if (showCustomText)
            // ProfileRecord keeps no custom text.
            customText.setText("");
        else {
            customLabel.setVisibility(View.GONE);
            customText.setVisibility(View.GONE);
        }

        // Set the certificate entry.
        TextView certificate = (TextView) findViewById(R.id.certificate);
        certificate.setText(profile.getCertPath());
        // Set the password entry.
        TextView password = (TextView) findViewById(R.id.password);
        // ProfileRecord keeps no password.
        password.setText("");

        // Set the GNP logging value.
        TextView gnpLogging = (TextView) findViewById(R.id.gnp_logging);
        // ProfileRecord keeps no GNP logging setting.
        gnpLogging.setText("");

        // Configure the delete button.
        Button deleteButton = (Button) findViewById(R.id.delete_button);
        final long profileId = databaseId;
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new ConnectionManager(getJunosApplication()).removeConnection(profileId);

                // Finish the activity.
                ViewProfileActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Call the inherited onCreate method.
        super.onCreate(savedInstanceState);

        // Must run before populateProfile, which reads restrictions through PreferenceStore.
        PreferenceStore.init(this.getApplicationContext());

        // Load the corresponding layout.
        setContentView(R.layout.view_profile);

        // Populate the fields with the connection's details.
        populateProfile();
    }
}
