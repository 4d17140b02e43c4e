/*
 * Button handler in SupportInfoActivity that opens LogsActivity through an explicit intent,
 * leaving the support screen below it.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.Intent;
import android.view.View;

final class OpenLogsListener implements View.OnClickListener
{
	private SupportInfoActivity activity;
	
	OpenLogsListener(SupportInfoActivity sia)
	{
		activity = sia;
	}
	
	@Override
	public final void onClick(View v)
	{
		// Open the logs activity
		Intent i = new Intent(activity, LogsActivity.class);
		activity.startActivity(i);
	}
}
