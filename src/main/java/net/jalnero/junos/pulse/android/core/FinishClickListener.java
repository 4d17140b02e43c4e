package net.jalnero.junos.pulse.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A click listener that finishes the context.
 * 
 */
final class FinishClickListener implements DialogInterface.OnClickListener {
	/** Pass in the context to close when selected. */
	private Context context;

	/**
	 * @param context
	 *            the context to close when selected
	 */
	FinishClickListener(final Context context) {
		// The context must be an Activity. onClick casts it and throws ClassCastException
		// otherwise.
		this.context = context;
	}

	/**
	 * Call finish() on the initialized context.
	 * 
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
	 *      int)
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		((Activity) context).finish();
	}
}
