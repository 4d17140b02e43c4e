package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.MonitorDatabaseHelper;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

/**
 * Monitor and control (opened from the Security tab while monitoring is enabled): how many events
 * the monitor database holds, which events are logged (SMS, calls, images) and whether voice calls
 * are blocked.
 */
public class MonitorAndControlActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

	private CheckBox logSmsBox;
	private CheckBox logVoiceBox;
	private CheckBox logImagesBox;
	private CheckBox disableVoiceBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor_and_control);
		PreferenceStore.init(getApplicationContext());

		// what the monitor has logged so far
		SQLiteDatabase db = new MonitorDatabaseHelper(this).getReadableDatabase();
		try {
			((TextView) findViewById(R.id.monitor_log_counts)).setText(getString(R.string.monitor_log_counts,
					DatabaseUtils.queryNumEntries(db, "sms_log"), DatabaseUtils.queryNumEntries(db, "voice_log"),
					DatabaseUtils.queryNumEntries(db, "image_log")));
		} finally {
			db.close();
		}

		logSmsBox = (CheckBox) findViewById(R.id.monitor_log_sms);
		logVoiceBox = (CheckBox) findViewById(R.id.monitor_log_voice);
		logImagesBox = (CheckBox) findViewById(R.id.monitor_log_images);
		disableVoiceBox = (CheckBox) findViewById(R.id.monitor_disable_voice);

		logSmsBox.setChecked(PreferenceStore.isLogSms());
		logVoiceBox.setChecked(PreferenceStore.isLogVoice());
		logImagesBox.setChecked(PreferenceStore.isLogImages());
		disableVoiceBox.setChecked(PreferenceStore.isDisableVoice());

		logSmsBox.setOnCheckedChangeListener(this);
		logVoiceBox.setOnCheckedChangeListener(this);
		logImagesBox.setOnCheckedChangeListener(this);
		disableVoiceBox.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton box, boolean checked) {
		if (box == logSmsBox) {
			PreferenceStore.setLogSms(checked);
		} else if (box == logVoiceBox) {
			PreferenceStore.setLogVoice(checked);
		} else if (box == logImagesBox) {
			PreferenceStore.setLogImages(checked);
		} else if (box == disableVoiceBox) {
			PreferenceStore.setDisableVoice(checked);
		}
	}
}
