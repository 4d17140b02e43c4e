package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.data.ProfileRecord;
import net.jalnero.junos.pulse.android.error.ErrorUtils;

/**
 * Token management activity. Offers the user the option to import a new token,
 * to rename an existing token, or to delete an existing token.
 */
public class SoftTokenManagementActivity extends Activity
{
    /**
     * Modes passed to launchTokenSelection. modeInitial has no case there, so it launches nothing.
     */
    private final int modeInitial = 0;
    private final int modeDelete = 1;
    private final int modeRename = 2;

    /**
     * Stays unset if TokenManager.getInstance throws in onCreate; the activity then finishes.
     */
    TokenManager tokenManager;

    /**
     * Sets the header title.
     */
    private void showTitle() {
        TextView title = (TextView)findViewById(R.id.header_title);
        title.setText(getString(R.string.manage_tokens));
    }

    /**
     * Launches the token selection activity with the specified mode.
     */
    private void launchTokenSelection(int mode) {
        // Check whether tokens are available.
        if (tokenManager.getTokenNames().size() > 0) {
            // Launch the token selection activity.
            Intent tokenSelectionIntent =
                new Intent(SoftTokenManagementActivity.this,
                           SoftTokenSelectionActivity.class);
            // Specify we don't want the import token option.
            tokenSelectionIntent.putExtra(
                SoftTokenSelectionActivity.SHOW_IMPORT_OPTION, false);

            // Start the activity according to the mode specified: request
            // code 0 selects a token to delete, 1 a token to rename.
            switch (mode)
            {
                // onActivityResult switches on these same request codes. Changing a value here
                // means changing the matching case there.
                case modeDelete:
                    startActivityForResult(tokenSelectionIntent, 0);
                    break;

                case modeRename:
                    startActivityForResult(tokenSelectionIntent, 1);
                    break;
            }
        } else {
            // No tokens are currently imported.
            Toast.makeText(this,
                           getString(R.string.no_tokens),
                           Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called when one of the token selection activities finishes. This activity
     * is started when the user wants to delete or rename this token.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancel is checked first, so a cancelled selection is neither reported as an error nor
        // acted on.
        if (resultCode == Activity.RESULT_CANCELED) {
            // User cancelled the dialog.
            return;
        }

        // Any code other than OK or CANCELED, including RESULT_FIRST_USER and above, is reported
        // with the numeric code in the message.
        if (resultCode != Activity.RESULT_OK) {
            // Report back the error.
            String msg = "Soft token management activity failed with error " +
                            resultCode + ".";
            JunosApplication app = (JunosApplication) getApplicationContext();
            ErrorUtils.saveStatus(msg,
                                 0,
                                 this,
                                 app);
        } else {
            // Get the selected token from the intent.
            String selectedToken = data.getStringExtra("auth_rsa_token_name");
            // The token is looked up by the name the selection activity returned under
            // "auth_rsa_token_name".
            com.b.c.g.b token = tokenManager.getToken(selectedToken);

            switch (requestCode) {
                case 0: {
                    // Check whether this token is involved in some connection.
                    JunosApplication app =
                        (JunosApplication) getApplicationContext();
                    ProfileRecord connectionProfile = null;
                    // Profiles without a token name are skipped. The loop stops at the first
                    // profile that uses this token, so the dialog names only that one.
                    for (ProfileRecord myConnection: app.getProfiles()) {
                        // ProfileRecord keeps no token name, so no profile is found using a token.
                        String profileTokenName = null;
                        String candidateToken = token.b();
                        if ((profileTokenName != null) &&
                            profileTokenName.equals(candidateToken)) {
                            connectionProfile = myConnection;
                            break;
                        }
                    }
                    // An in-use token is never deleted. Pressing OK dismisses the alert and also
                    // finishes this activity.
                    if (connectionProfile != null) {
                        // Affected connection found: abort the deletion.
                        AlertDialog badAction =
                            new AlertDialog.Builder(this).create();
                        badAction.setTitle(getString(R.string.is_used_dialog_title));
                        badAction.setMessage(getString(R.string.is_used_dialog_text) +
                            "\n\n" + connectionProfile.getProfileName() + "\n");
                        badAction.setButton(
                            AlertDialog.BUTTON_POSITIVE,
                            getString(R.string.ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                    DialogInterface dialog,
                                    int which)
                                {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                        badAction.show();
                        // Leaves the switch, so the confirmation dialog below is never built for a
                        // token in use.
                        break;
                    }
                    // Affected connection not found: construct the
                    // confirmation dialog.
                    AlertDialog deletionConfirmation =
                        new AlertDialog.Builder(this).create();
                    deletionConfirmation.setTitle(getString(R.string.token_deletion_title));
                    deletionConfirmation.setMessage(getString(R.string.token_deletion_text));
                    // Construct the error dialog just in case.
                    Toast.makeText(
                        this,
                        getString(R.string.token_deletion_failed),
                        Toast.LENGTH_SHORT);
                    // The error dialog is built up front so it can be handed to
                    // DeleteTokenListener with the logger. Its OK button also finishes this
                    // activity.
                    final AlertDialog errorConfirmation =
                        new AlertDialog.Builder(this).create();
                    errorConfirmation.setTitle(getString(R.string.error_dialog_title));
                    errorConfirmation.setMessage(getString(
                        R.string.token_deletion_failed));
                    errorConfirmation.setButton(
                        AlertDialog.BUTTON_POSITIVE,
                        getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                DialogInterface dialog,
                                int which)
                            {
                                dialog.dismiss();
                                finish();
                            }
                        });
                    // Add buttons to the deletion confirmation dialog.
                    deletionConfirmation.setButton(
                        AlertDialog.BUTTON_POSITIVE,
                        getString(R.string.yes),
                        new DeleteTokenListener(this, token, errorConfirmation));
                    deletionConfirmation.setButton(
                        AlertDialog.BUTTON_NEGATIVE,
                        getString(R.string.no),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                DialogInterface dialog,
                                int which)
                            {
                                // No closes only the confirmation dialog and leaves this activity
                                // open.
                                dialog.cancel();
                            }
                        });
                    // Show the deletion confirmation dialog.
                    deletionConfirmation.show();
                    break;
                }
                case 1: {
                    // Construct the rename dialog with the current token name.
                    AlertDialog renameDialog =
                        new AlertDialog.Builder(this).create();
                    renameDialog.setTitle(R.string.token_rename_title);
                    renameDialog.setMessage(getString(R.string.token_rename_text));
                    EditText newName = new EditText(this);
                    newName.setText(token.a());
                    // Pre-filled so the user edits the current text. The insets are 20 px left, 0
                    // top, 20 right and 20 bottom.
                    renameDialog.setView(newName, 20, 0, 20, 20);
                    // Construct the error dialog just in case.
                    // Built up front and handed to RenameTokenListener. Its OK button also
                    // finishes this activity.
                    final AlertDialog errorConfirmation =
                        new AlertDialog.Builder(this).create();
                    errorConfirmation.setTitle(getString(R.string.error_dialog_title));
                    errorConfirmation.setMessage(getString(
                        R.string.token_rename_failed));
                    errorConfirmation.setButton(
                        AlertDialog.BUTTON_POSITIVE,
                        getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                DialogInterface dialog,
                                int which)
                            {
                                dialog.dismiss();
                                finish();
                            }
                        });
                    // Add buttons to the rename dialog.
                    renameDialog.setButton(
                        AlertDialog.BUTTON_POSITIVE,
                        getString(R.string.ok),
                        new RenameTokenListener(this, newName, errorConfirmation, token));
                    renameDialog.setButton(
                        AlertDialog.BUTTON_NEGATIVE,
                        getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                DialogInterface dialog,
                                int which)
                            {
                                // Cancel closes only the rename dialog and leaves this activity
                                // open.
                                dialog.cancel();
                            }
                        });
                    // Show the rename dialog.
                    renameDialog.show();
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Call the parent's onCreate method.
        super.onCreate(savedInstanceState);

        // Set the activity content view.
        setContentView(R.layout.soft_token_management);

        // Set the header.
        showTitle();

        // Obtain the token manager.
        try {
            // On failure the activity finishes. Nothing later in onCreate uses tokenManager.
            tokenManager = TokenManager.getInstance(this);
        } catch (com.b.c.e.o e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Public with a single View parameter, the signature Android requires for a layout
     * android:onClick handler.
     */
    public void onDeleteTokenClicked(View v) {
        launchTokenSelection(modeDelete);
    }

    /**
     * Started without requesting a result, so an imported token is not passed back here.
     */
    public void onImportTokenClicked(View v) {
        startActivity(new Intent(this, RSAImportTokenActivity.class));
    }

    public void onRenameTokenClicked(View v) {
        launchTokenSelection(modeRename);
    }

    @Override
    public void onResume() {

        // Call parent's onResume method.
        super.onResume();

    }
}
