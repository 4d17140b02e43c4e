package net.jalnero.junos.pulse.android.ui;

import android.content.Intent;
import android.security.KeyChain;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.FileLogger;

/**
 * Hands the chosen certificate file to the system's certificate installer. A PKCS#12 file
 * (.p12, .pfx) is passed as such, anything else as a certificate. The screen closes when the
 * installer reports success.
 */
final class InstallClickListener implements View.OnClickListener {

	private InstallCertificateActivity activity;

	InstallClickListener(InstallCertificateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		String path = this.activity.fileNameField.getText().toString().trim();
		File file = new File(path);
		byte[] data;
		try {
			data = readFile(file);
		} catch (IOException e) {
			FileLogger.logException(e);
			Toast.makeText(this.activity, this.activity.getString(R.string.gen_error), Toast.LENGTH_LONG).show();
			return;
		}
		this.activity.certFileName = file.getName();
		Intent install = KeyChain.createInstallIntent();
		String lower = path.toLowerCase();
		if (lower.endsWith(".p12") || lower.endsWith(".pfx")) {
			install.putExtra(KeyChain.EXTRA_PKCS12, data);
		} else {
			install.putExtra(KeyChain.EXTRA_CERTIFICATE, data);
		}
		install.putExtra(KeyChain.EXTRA_NAME, file.getName());
		this.activity.startActivityForResult(install, InstallCertificateActivity.REQUEST_FINISH);
	}

	private static byte[] readFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) {
					throw new IOException("Unexpected end of " + file.getPath());
				}
				off += n;
			}
			return data;
		} finally {
			in.close();
		}
	}
}
