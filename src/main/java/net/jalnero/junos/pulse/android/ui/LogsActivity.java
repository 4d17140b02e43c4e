package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.FileLogger;

/**
 * Shows the app's log (the file FileLogger writes) and clears it.
 */
public class LogsActivity extends Activity {

	private static final String LOG_FILE = "jpulse.log";

	TextView logView;

	/** Removes the log and its rotated copy. */
	final void clearLogs() {
		deleteFile(LOG_FILE + ".old");
		deleteFile(LOG_FILE);
	}

	private String readLog() {
		InputStream in = null;
		try {
			in = openFileInput(LOG_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString();
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			FileLogger.error("Cannot read the activity log", e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logs);

		logView = (TextView) findViewById(R.id.logView);
		Button clearButton = (Button) findViewById(R.id.clearLogsButton);
		clearButton.setOnClickListener(new LogsClearClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		String log = readLog();
		if (TextUtils.isEmpty(log)) {
			logView.setText(getString(R.string.inactiveText));
		} else {
			logView.setText(log);
		}
	}
}
