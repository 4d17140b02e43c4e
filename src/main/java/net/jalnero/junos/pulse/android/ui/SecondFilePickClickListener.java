/*
 * Starts the file picker for the second file if external storage is mounted; otherwise it shows
 * the no-certificate-store toast.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import net.jalnero.junos.pulse.android.R;

final class SecondFilePickClickListener implements View.OnClickListener {

	private Activity activity;
	
	SecondFilePickClickListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onClick(View v) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			Intent i = new Intent(this.activity, PickFileActivity.class);
			//1 means we're handling the second file pick.
			i.putExtra("extension", 1);
			// Request code 1, matching the extra, keeps this result apart from the first-file
			// listener's code 0.
			this.activity.startActivityForResult(i, 1);
		} else {
			Toast.makeText(this.activity,
					this.activity.getString(R.string.noCertStore), Toast.LENGTH_LONG)
					.show();
		}
	}

}
