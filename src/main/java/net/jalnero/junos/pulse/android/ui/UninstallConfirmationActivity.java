/*
 * Asks the user to confirm removing this application. The right button starts the system uninstall
 * screen for this package and closes; the left button only closes. Buttons are wired in onResume,
 * after PreferenceStore.init, so the title and listeners are set again on every resume.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

/**
 * Prompts the user to confirm uninstalling the application.
 */
public class UninstallConfirmationActivity extends Activity {

    private void setupButtons() {

        /* Set title. */
        TextView title = (TextView) findViewById(R.id.header_title);
        // The title uses the apply_update_title string resource.
        title.setText(R.string.apply_update_title);

        // Attach event handler for button1
        final Button button1 = (Button) findViewById(R.id.right_button);
        button1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Start uninstall of this application
                Uri packageUri = Uri
                        .parse("package:" + getPackageName());
                // ACTION_DELETE with a "package:" URI built from this application's package name
                // asks the system to uninstall this app.
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
                        packageUri);
                startActivity(uninstallIntent);

                // Finishes without waiting for the result of the uninstall screen.
                finish();
            }
        });

        // Attach event handler for button2
        // Cancel button shall return to cancel application uninstall.
        final Button button2 = (Button) findViewById(R.id.left_button);
        button2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.uninstall_confirmation);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Initialises PreferenceStore with the application context on each resume, before the
        // buttons are set up.
        PreferenceStore.init(this.getApplicationContext());
        setupButtons();
    }
}
