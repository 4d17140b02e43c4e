package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Returns the certificate and key paths typed or picked on the certificate screen and closes it.
 */
final class DoneListener implements View.OnClickListener {

	private CertificateActivity activity;

	DoneListener(CertificateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent result = new Intent();
		result.putExtra("auth_cert_path", this.activity.certPathField.getText().toString().trim());
		result.putExtra("auth_key_path", this.activity.keyPathField.getText().toString().trim());
		this.activity.setResult(Activity.RESULT_OK, result);
		this.activity.finish();
	}
}
