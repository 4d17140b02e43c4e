/*
 * Runs when a host check fails. It hides the progress dialog, stops refreshing, shows the failure
 * toast, records a level-1 status through ErrorUtils and closes the activity.
 */
package net.jalnero.junos.pulse.android.ui;

import android.widget.Toast;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.error.ErrorUtils;

final class SignInFailureTask implements Runnable {

    private HostCheckHandler owner;
    
    SignInFailureTask(HostCheckHandler owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        this.owner.activity.progressDialog.hide();
        this.owner.activity.cancelRefresh();
        Toast.makeText(this.owner.activity,
                       this.owner.activity.getString(R.string.hostcheckExceptionMessage),
                       Toast.LENGTH_LONG).show();
        // Level 1 is the same level WebPageClient uses for received page errors, while
        // informational entries in this package use 0.
        ErrorUtils.saveStatus("HC Coudn't completed, Please try after some time", 1,
                              this.owner.activity, this.owner.activity.getAppState());
        this.owner.activity.finish();
      }
}
