/*
 * Opens the file picker for the first of two file fields, but only while external storage is
 * mounted; otherwise a toast reports the missing certificate store.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import net.jalnero.junos.pulse.android.R;

final class FirstFilePickClickListener implements View.OnClickListener {

	private Activity activity;
	
	FirstFilePickClickListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onClick(View v) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			Intent i = new Intent(this.activity, PickFileActivity.class);
			//0 means we're handling the first file pick.
			i.putExtra("extension", 0);
			// Request code 0 matches the extra, so this result can be told apart from the second
			// listener's code 1.
			this.activity.startActivityForResult(i, 0);
		} else {
			Toast.makeText(this.activity,
					this.activity.getString(R.string.noCertStore), Toast.LENGTH_LONG)
					.show();
		}
	}
}
