/*
 * Acts as a click listener for an AntiTheftActivity's dialogs; a click on any dialog button does
 * nothing.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.DialogInterface;

final class AntiTheftDialogListener implements DialogInterface.OnClickListener {

	private AntiTheftActivity activity;
	
	AntiTheftDialogListener(AntiTheftActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which){
	}
}
