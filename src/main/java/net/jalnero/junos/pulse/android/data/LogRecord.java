/*
 * Builds one log entry as strings ready for the logs table. populate fills it from a message, a
 * log type and a Context, reading the active profile from the AppState store, the clock and the
 * running process. JunosDbAdapter.insertLog then reads the entry back through the getters.
 */
package net.jalnero.junos.pulse.android.data;

import android.app.ActivityManager;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.jalnero.junos.pulse.android.AppState;
import net.jalnero.junos.pulse.android.R;

public final class LogRecord {
	private String messageLength;
	private String fieldNumber;
	private String date;
	private String time;
	private String logLevel;
	private String user;
	private String processName;
	private String moduleName;
	private String processId;
	private String threadId;
	private String message;
	private long millis;

	// format: yyyy/MM/dd
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	// format: HH:mm:ss
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	private AppState profileStore;

	public LogRecord(AppState profileStore) {
		this.profileStore = profileStore;
		// Fixed at 09 for every record; populate never changes it.
		fieldNumber = "09";
	}

	/**
	 * Finds the current process by matching its pid against the running app processes, and returns
	 * a single space if none matches.
	 */
	private static String findProcessName(Context cxt) {
		ActivityManager manager = ((ActivityManager) cxt
				.getSystemService(Context.ACTIVITY_SERVICE));
		String processName = " ";
		List<ActivityManager.RunningAppProcessInfo> procInfos = manager
				.getRunningAppProcesses();

		for (int i = 0; i < procInfos.size(); i++) {
			ActivityManager.RunningAppProcessInfo info = procInfos.get(i);
			if (info.pid == android.os.Process.myPid()) {
				processName = info.processName;
				break;
			}
		}

		return processName;
	}

	private void setMillis(long millis) {
		this.millis = millis;
	}
	
	public final long getMillis() {
		return millis;
	}
	
	public final void populate(String msg, int logType, Context cxt) {
		message = msg;

		// Types other than 0 and 1 leave logLevel as it was, which is null on a new record.
		if (logType == 0) {
			logLevel = "General Log";
		} else if (logType == 1) {
			logLevel = "Exception Log";
		}
	
	
		// -1 means no profile is active; otherwise the index selects the user name from the
		// store's profile list.
		int activeIndex = profileStore.findActiveIndex();
		if (activeIndex == -1) {
			user = "Anonymous";
		} else {
			user = ((ProfileRecord) profileStore.getProfiles().get(activeIndex))
					.getProfileName();
		}

		// Left-pads the character count with zeros to five digits and appends a comma: 42
		// characters gives 00042, and 123456 gives 123456, with no padding. A null message throws
		// here.
		String len = message.length() + "";
		StringBuffer lenBuffer = new StringBuffer();
		while (lenBuffer.length() + len.length() < 5) {
			lenBuffer.append("0");
		}
		lenBuffer.append(len + ",");
		messageLength = lenBuffer.toString();

		// One timestamp feeds millis, date and time, so the three always agree. The formatters use
		// the device's default time zone.
		millis = System.currentTimeMillis();
		Date now = new Date(millis);
		date = dateFormat.format(now);
		time = timeFormat.format(now);

		processId = android.os.Process.myPid() + "";
		processName = findProcessName(cxt);
		threadId = android.os.Process.myTid() + "";
		// Module name is the app's name string resource.
		moduleName = cxt.getResources().getString(R.string.app_name);
	}

	public final String getMessageLength() {
		return messageLength;
	}

	public final String getFieldNumber() {
		return fieldNumber;
	}

	public final String getDate() {
		return date;
	}

	public final String getTime() {
		return time;
	}

	public final String getLogLevel() {
		return logLevel;
	}

	public final String getUser() {
		return user;
	}

	public final String getProcessName() {
		return processName;
	}

	public final String getProcessId() {
		return processId;
	}

	public final String getThreadId() {
		return threadId;
	}

	public final String getMessage() {
		return message;
	}

	public final String getModuleName() {
		return moduleName;
	}
	
	
	
}
