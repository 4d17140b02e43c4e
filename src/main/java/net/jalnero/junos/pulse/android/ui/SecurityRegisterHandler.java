package net.jalnero.junos.pulse.android.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import net.jalnero.junos.pulse.android.R;

final class SecurityRegisterHandler extends Handler {

	private SecurityRegisterActivity activity;

	SecurityRegisterHandler(SecurityRegisterActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message msg) {
		// Every reply closes the progress dialog first, whatever its code.
		if (activity.progressDialog != null) {
			activity.progressDialog.cancel();
		}

		// Code 6 answers registration and 7 the start of phone validation. A non-null obj carries
		// the failure detail and ends handling after its toast.
		switch (msg.what) {
			case 6 :
				if (msg.obj != null) {
					Toast.makeText(activity, String.format(activity.getString(R.string.toast_register_failed), msg.obj), 0).show();
					break;
				}
				Toast.makeText(activity, String.format(activity.getString(R.string.toast_register_success), msg.obj), 0).show();

				// After a successful registration, the validation status opens only when the screen was
				// not opened for a connect request.
				if (!activity.connectRequested)
					activity.openValidationStatus();
				break;

			case 7 :
				if (msg.obj != null) {
					Toast.makeText(activity, String.format(activity.getString(R.string.toast_register_failed), msg.obj), 0).show();
					break;
				}
				Toast.makeText(activity, String.format(activity.getString(R.string.toast_register_success), msg.obj), 0).show();

				activity.finishWithToast();
				break;
		}
	}
}
