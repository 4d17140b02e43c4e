/*
 * Button handler that delegates to SupportInfoActivity.runSupportAction.
 */
package net.jalnero.junos.pulse.android.ui;

import android.view.View;

final class RunSupportActionListener implements View.OnClickListener
{
	private SupportInfoActivity activity;
	
	RunSupportActionListener(SupportInfoActivity sia)
	{
		activity = sia;
	}
	
	@Override
	public final void onClick(View v)
	{
		activity.runSupportAction();
	}
}
