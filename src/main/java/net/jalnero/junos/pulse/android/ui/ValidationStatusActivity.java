/*
 * Shows the phone-validation state kept in PreferenceStore as a mode number. Modes 0 to 3 each
 * choose a progress, message and button combination, and any other mode closes the screen. The
 * action button carries TAG_ACTION and a ValidationButtonListener built with this activity. Back
 * is handled only in modes 1 and 3: the mode is set to 4 and LaunchActivity is opened, and in mode
 * 1 stored credentials are cleared first.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

public class ValidationStatusActivity extends Activity
{

    private static final int TAG_ACTION = 1;
    /**
     * Created with this activity so the listener can call back into its package-visible methods.
     */
    private View.OnClickListener clickListener = new ValidationButtonListener(this);

    /**
     * Tolerates a layout without a title view by checking for null.
     */
    private void showValidationTitle() {
        TextView text = (TextView) findViewById(R.id.title_name);
        if (text != null) {
            text.setText(R.string.phone_validation);
        }
    }

    /**
     * Reads the mode again for each branch; the tag and listener are attached after the branches
     * in every case, including the finishing one.
     */
    final void updateStatus() {
        Button button;
        ProgressBar progress;
        TextView msg;

        button = (Button) findViewById(R.id.validation_action_button);
        msg = (TextView) findViewById(R.id.validation_status);
        progress = (ProgressBar) findViewById(R.id.validation_progress);

        // Show progress, message and action button for the current phone validation mode
        if (PreferenceStore.getPhoneValidationMode() == 0) {
            progress.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            msg.setText(getString(R.string.phone_validation_progress));
            button.setText(R.string.phone_validate);
        } else if (PreferenceStore.getPhoneValidationMode() == 1) {
            progress.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            msg.setText(getString(R.string.phone_validation_required));
            button.setText(R.string.phone_try_again);
        } else if (PreferenceStore.getPhoneValidationMode() == 2) {
            progress.setVisibility(View.VISIBLE);
            msg.setText(getString(R.string.validation_progress));
            // In mode 2 the button is hidden, but the tag and listener below are still set on it.
            button.setVisibility(View.GONE);
        } else if (PreferenceStore.getPhoneValidationMode() == 3) {
            progress.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            // The stored error code is appended on a new line after the error text.
            msg.setText(getString(R.string.validation_error) + "\n" + PreferenceStore.getErrorCode());
            button.setText(R.string.phone_try_again);
        } else {
            // finish only schedules the close, so the button setup below still runs.
            finish();
        }
        button.setTag(TAG_ACTION);
        button.setOnClickListener(clickListener);
    }


    /**
     * Opens LaunchActivity as a new task and then finishes this screen so it does not stay in the
     * back stack.
     */
    final void returnToLaunch() {
        Intent intent = new Intent(this, LaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    final void clearCredentials() {
        // Resets the device state with 0, renews the validate token and empties the stored number,
        // code, user and original password; the SAML and registration id are cleared only for the
        // registration type.
        DeviceReport.resetState(0, this);
        PreferenceStore.updateValidateToken();
        PreferenceStore.setStoredMsisdn("");
        if (PreferenceStore.isRegType()) {
            PreferenceStore.setRegSaml("");
            PreferenceStore.setRegId("");
        }
        PreferenceStore.setStoredCode("");
        PreferenceStore.setStoredUser("");
        PreferenceStore.setStoredOrigPassword("");
    }

    @Override
    public void onBackPressed() {
        // Without a call to super, the back key does nothing in modes 0, 2 or any other mode.
        if (PreferenceStore.getPhoneValidationMode() == 1) {
            clearCredentials();
            PreferenceStore.setEnablePhoneValidation(4);
            returnToLaunch();
        } else if (PreferenceStore.getPhoneValidationMode() == 3) {
            // Mode 3 switches to mode 4 and relaunches without clearing the stored credentials.
            PreferenceStore.setEnablePhoneValidation(4);
            returnToLaunch();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.validation_status);
        // Only sets the title here; the status views are drawn in onResume.
        TextView text = (TextView) findViewById(R.id.title_name);
        if (text != null) {
            text.setText(R.string.phone_validation);
        }
    }

    @Override
    protected void onResume() {
        // Repeats updateStatus, so the mode is read again on every resume.
        super.onResume();
        Button button;
        ProgressBar progress;
        TextView msg;

        button = (Button) findViewById(R.id.validation_action_button);
        msg = (TextView) findViewById(R.id.validation_status);
        progress = (ProgressBar) findViewById(R.id.validation_progress);

        // Show progress, message and action button for the current phone validation mode
        if (PreferenceStore.getPhoneValidationMode() == 0) {
            progress.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            msg.setText(getString(R.string.phone_validation_progress));
            button.setText(R.string.phone_validate);
        } else if (PreferenceStore.getPhoneValidationMode() == 1) {
            progress.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            msg.setText(getString(R.string.phone_validation_required));
            button.setText(R.string.phone_try_again);
        } else if (PreferenceStore.getPhoneValidationMode() == 2) {
            progress.setVisibility(View.VISIBLE);
            msg.setText(getString(R.string.validation_progress));
            button.setVisibility(View.GONE);
        } else if (PreferenceStore.getPhoneValidationMode() == 3) {
            progress.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            msg.setText(getString(R.string.validation_error) + "\n" + PreferenceStore.getErrorCode());
            button.setText(R.string.phone_try_again);
        } else {
            finish();
        }
        button.setTag(TAG_ACTION);
        button.setOnClickListener(clickListener);
    }
}
