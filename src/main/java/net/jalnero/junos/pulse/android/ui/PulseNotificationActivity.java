package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.PulseNotifications;
import net.jalnero.junos.pulse.android.receiver.EDMAppAdmin;

/**
 * Lists the active notification slots: alerts (priority above medium) first, then the other
 * notifications. Tapping one runs its action and clears it.
 */
public class PulseNotificationActivity extends Activity
{
	/** Title and text of each slot, by notification id. */
	private static final int[] titles = { R.string.detection_notification_title,
		R.string.av_apprevocation_notification_title, R.string.signout_notification_title,
		R.string.signout_notification_title, R.string.app_update_notification_title,
		R.string.admin_notification_title, R.string.alarm_notification_title,
		R.string.password_policy_notification_title, R.string.storage_encryption_notification_title,
		R.string.application_expire_notification_title, R.string.start_email_app_notification_title,
		R.string.scan_overdue_notification_title, R.string.application_not_registered_notification_title };

	private static final int[] texts = { R.string.security_issues_detected_for_notification,
		R.string.security_issues_detected_for_notification, R.string.session_disconnect_alert,
		R.string.session_disconnect_alert, R.string.app_update_notification_text,
		R.string.admin_alert, R.string.alarm_notification_text, R.string.password_policy_alert,
		R.string.storage_encryption_alert, R.string.application_expire_notification,
		R.string.start_email_app_notification_text, R.string.scan_overdue_notification_content,
		R.string.application_not_registered_notification };

	/** The Exchange account whose password the Exchange slot asks for. */
	private static String accountEmail;

	private PulseNotificationReceiver receiver;

	public static void setAccountEmail(String email)
	{
		accountEmail = email;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pulse_notification);
		receiver = new PulseNotificationReceiver(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		registerReceiver(receiver, new IntentFilter("net.jalnero.junos.pulse.android.PULSENOTIFICATION"));
		refreshNotifications();
	}

	@Override
	protected void onPause()
	{
		unregisterReceiver(receiver);
		super.onPause();
	}

	final void refreshNotifications()
	{
		LinearLayout alerts = (LinearLayout) findViewById(R.id.notification_section);
		LinearLayout notices = (LinearLayout) findViewById(R.id.notification_section2);
		alerts.removeAllViews();
		notices.removeAllViews();
		// Ids fill the first half of the list, ended by -1 when it is not full.
		int[] list = PulseNotifications.getListNotifications(this);
		for (int i = 0; i < list.length / 2 && list[i] >= 0; i++)
		{
			int id = list[i];
			View row = getLayoutInflater().inflate(R.layout.notification_item, null);
			((TextView) row.findViewById(R.id.notificationTitle)).setText(titles[id]);
			((TextView) row.findViewById(R.id.notification_item_summary)).setText(texts[id]);
			row.setOnClickListener(new NotificationActionListener(this, getActionIntent(id), false,
				getApplicationContext(), id));
			// 2 is the medium priority: above it is an alert.
			(PulseNotifications.getPriority(id) > 2 ? alerts : notices).addView(row);
		}
		addEmptyRow(alerts, R.string.no_active_alert_title);
		addEmptyRow(notices, R.string.no_active_notification_title);
	}

	private void addEmptyRow(LinearLayout section, int textId)
	{
		if (section.getChildCount() == 0)
		{
			TextView empty = new TextView(this);
			empty.setText(textId);
			section.addView(empty);
		}
	}

	/** The screen that resolves a slot; null for notices that a tap only dismisses. */
	private Intent getActionIntent(int id)
	{
		switch (id)
		{
		case 0:
			return new Intent(this, DetectionsActivity.class);
		case 2:
			return new Intent(this, HomeActivity.class);
		case 4:
			return new Intent(this, UpdateActivity.class);
		case 10:
			return new Intent(this, EASPopupActivity.class).putExtra("email", accountEmail);
		case 11:
			return new Intent(this, ScanDialogActivity.class);
		case 5:
			return new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN).putExtra(
				DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, EDMAppAdmin.class));
		case 7:
			return new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
		case 8:
			return new Intent(DevicePolicyManager.ACTION_START_ENCRYPTION);
		default:
			return null;
		}
	}
}
