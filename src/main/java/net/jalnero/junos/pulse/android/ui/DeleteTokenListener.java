package net.jalnero.junos.pulse.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.b.c.g.b;
import net.jalnero.junos.pulse.android.core.FileLogger;

/**
 * "Yes" in the deletion confirmation: deletes the token, or shows the error dialog when that
 * fails.
 */
final class DeleteTokenListener implements DialogInterface.OnClickListener {

	private SoftTokenManagementActivity activity;
	private b token;
	private AlertDialog errorDialog;

	DeleteTokenListener(SoftTokenManagementActivity activity, b token, AlertDialog errorDialog) {
		this.activity = activity;
		this.token = token;
		this.errorDialog = errorDialog;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (activity.tokenManager.deleteToken(token.b())) {
			FileLogger.info("soft token deleted: " + token.b());
		} else {
			errorDialog.show();
		}
	}
}
