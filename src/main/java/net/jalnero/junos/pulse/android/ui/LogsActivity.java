package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.ActivityLog;
import net.jalnero.junos.pulse.android.core.FileLogger;

/**
 * Shows the activity log (the HTML-formatted entries ActivityLog writes) and clears it.
 */
public class LogsActivity extends Activity {

	private static final String LOG_FILE = "JunosPulseActivityLog.txt";

	TextView logView;

	/** Removes the stored activity log and its backup. */
	final void clearLogs() {
		ActivityLog.clearLogs(this);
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
			logView.setText(Html.fromHtml(log));
		}
	}
}
