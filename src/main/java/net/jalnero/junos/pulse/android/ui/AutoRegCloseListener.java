/*
 * Dialog button listener that closes the auto-registration activity on any press, ignoring which
 * dialog or button raised the event.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.DialogInterface;

final class AutoRegCloseListener implements DialogInterface.OnClickListener {
    private AutoRegActivity activity;

    AutoRegCloseListener(AutoRegActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        activity.finish();
    }

}
