package net.jalnero.junos.pulse.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.b.c.g.b;
import net.jalnero.junos.pulse.android.core.FileLogger;

/**
 * OK in the rename dialog: gives the token the typed name, or shows the error dialog when that
 * fails (an empty name fails).
 */
final class RenameTokenListener implements DialogInterface.OnClickListener {

	private SoftTokenManagementActivity activity;
	private EditText nameInput;
	private AlertDialog errorDialog;
	private b token;

	RenameTokenListener(SoftTokenManagementActivity activity, EditText nameInput, AlertDialog errorDialog, b token) {
		this.activity = activity;
		this.nameInput = nameInput;
		this.errorDialog = errorDialog;
		this.token = token;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		final String newName = nameInput.getText().toString().trim();
		if (activity.tokenManager.setTokenName(token.b(), newName)) {
			FileLogger.info("soft token " + token.b() + " renamed to " + newName);
		} else {
			errorDialog.show();
		}
	}
}
