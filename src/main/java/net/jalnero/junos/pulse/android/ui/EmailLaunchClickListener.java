/*
 * Handles a tap on an email-setup button. The view's Integer tag chooses what goes to
 * applyPassword: 0 sends the typed text and 1 sends null. Any other tag applies nothing. In every
 * case it launches the stock email app if one is installed and finishes the popup.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.Intent;
import android.view.View;

import net.jalnero.junos.pulse.android.mdm.eas.EasManager;

final class EmailLaunchClickListener implements View.OnClickListener {
	
	private EASPopupActivity activity;
	
	EmailLaunchClickListener(EASPopupActivity a) {
		activity = a;
	}

	public void onClick(View v) {
		new EasManager(activity.getApplicationContext());
		int type = (Integer)v.getTag();
		switch (type) {
			case 0:
				EasManager.applyPassword(activity.emailField.getText().toString());
				break;
			case 1:
				EasManager.applyPassword(null);
				break;
		}
		Intent appStart = activity.getApplicationContext()
				.getPackageManager().getLaunchIntentForPackage("com.android.email");
		if (appStart != null)
			activity.startActivity(appStart);
		activity.finish();
	}

}
