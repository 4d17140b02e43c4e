/*
 * Dialog click handler that ends the auto-registration activity whichever button is pressed; the
 * dialog and button arguments are not used.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.DialogInterface;

final class AutoRegFinishListener implements DialogInterface.OnClickListener {
    private AutoRegActivity activity;

    AutoRegFinishListener(AutoRegActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.finish();
    }

}
