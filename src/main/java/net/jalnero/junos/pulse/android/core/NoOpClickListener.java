/*
 * Dialog click listener that ignores every click, for buttons needing no action.
 */
package net.jalnero.junos.pulse.android.core;

import android.content.DialogInterface;

/**
 * A no-op click listener
 *
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, final int which) {

    }
}
