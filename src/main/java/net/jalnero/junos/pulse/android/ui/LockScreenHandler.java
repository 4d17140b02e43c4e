/*
 * Message handler for the lock screen. A message whose data has the error flag set, or one with
 * code 12, dismisses the progress dialog, shows a failure toast, clears all stored locks and
 * closes the screen. Code 17 starts a scan task that reports back to the screen's handler, and
 * every other code is ignored.
 */
package net.jalnero.junos.pulse.android.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.scan.ScanStarter;

final class LockScreenHandler extends Handler
{
	private LockScreen screen;
	LockScreenHandler(LockScreen screen) {
		super();
		this.screen = screen;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		Bundle data = msg.getData();
		// The error flag is checked before the message code, so any message carrying it takes the
		// error path whatever its code.
		if(data.getBoolean("error"))
		{
			LockScreen.progressDialog.dismiss();		
			screen.showToast(data.getString("result"));
			PreferenceStore.clearLocks();    			
			screen.finish();
		}
		else
		{
			switch(msg.what)
			{
			case 12:
			{
				LockScreen.progressDialog.dismiss();		
				screen.showToast(screen.getString(R.string.lock_send_status, screen.getString(R.string.failed)));
				PreferenceStore.clearLocks();    			
				screen.finish();
				break;
			}
			case 17 :
			{
				ScanStarter.startTask(screen, screen.handler);
				break;
			}
			default:
				break;
			}
		}
	}
}
