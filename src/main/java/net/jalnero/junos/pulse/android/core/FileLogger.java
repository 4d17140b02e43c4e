package net.jalnero.junos.pulse.android.core;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.R;

/**
 * The Class Logger.
 */
public final class FileLogger {

	/** The Constant verboseTag. */
	private static final String verboseTag = "V";

	/** The Constant debugTag. */
	private static final String debugTag = "D";

	/** The Constant infoTag. */
	private static final String infoTag = "I";

	/** The Constant warnTag. */
	private static final String warnTag = "W";

	/** The Constant errorTag. */
	private static final String errorTag = "E";
	
	/**
	 * Rotation threshold of 2 MiB: 1024*1024*2 = 2,097,152 bytes.
	 */
	private static final long maxLogSize = 1024*1024*2;
	
	private static String appName;

	/** The initialized. */
	private static boolean initialized = false;
	
	private static SimpleDateFormat dateFormat = 
	    new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SS");

	/** The crash logger installed as the default uncaught exception handler. */
	private static CrashLogger uncaughtHandler = new CrashLogger();

	/**
	 * Initialize the logger. Set the crash Logger as the default uncaught
	 * exception handler
	 */
	private static void init() {
		// Every logging method calls this, so the first log call installs the crash handler. The
		// flag is set before the app name is read, so this body runs at most once.
		if (!initialized) {
			Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
			initialized = true;
			
			// Falls back to a fixed name when the application instance is not available yet.
			Context context = JunosApplication.getInstance();
	    	if (context != null) {
	    		appName = context.getResources().getString(
						R.string.app_name);
	    	} else {
	    		appName = "Junos Pulse";
	    	}
		}
	}
	
    // move the log file aside once it would grow past the size limit
	private static synchronized void rotateLog(Context context, String directory, String currentMsg) {
		// This path must match the file name that writeLog opens with openFileOutput in
		// getFilesDir. Only one older file is kept, under the .old name.
		File statFile = new File(directory + "/jpulse.log");
		if (statFile.exists()) {	
			long size = statFile.length();
			// The file size is in bytes, but the message length is in chars and leaves out the
			// level prefix. For example, a 2,097,000-byte file plus a 200-char message gives
			// 2,097,200, which is at least 2,097,152, so the file is moved aside before the write.
			// If the rename fails, writing continues into the same file.
			if (size + currentMsg.length() >= maxLogSize) {
				File oldStat = new File(directory + "/jpulse.log.old");
				if (!statFile.renameTo(oldStat)) {
					Log.e(context.getPackageName(),
							"Unable to make a copy of a log file");
				}
			}
		}
	}

	/**
	 * Log debug.
	 * 
	 * @param message
	 *            the message
	 * @return the int
	 */
	public static int debugLog(String message) {
		init();
		return writeLog(debugTag, message);
	}

	/**
	 * Log debug.
	 * 
	 * @param message
	 *            the message
	 * @param tr
	 *            the tr
	 * @return the int
	 */
	public static int debug(String message, Throwable tr) {
		init();
		// Returns 0 whatever writeLog does. writeLog itself also always returns 0.
		String stackTrace = stackTraceToString(tr);
		writeLog(debugTag, message + System.getProperty("line.separator")
				+ stackTrace);
		return 0;
	}

	/**
	 * Log info.
	 * 
	 * @param message
	 *            the message
	 * @return the int
	 */
	public static int infoLog(String message) {
		init();
		return writeLog(infoTag, message);
	}

	/**
	 * Log warn.
	 * 
	 * @param message
	 *            the message
	 * @return the int
	 */
	private static int warnLog(String message) {
		init();
		return writeLog(warnTag, message);
	}

	/**
	 * Log error.
	 * 
	 * @param message
	 *            the message
	 * @return the int
	 */
	public static int errorLog(String message) {
		init();
		return writeLog(errorTag, message);
	}

	/**
	 * Log verbose.
	 * 
	 * @param message
	 *            the message
	 * @return the int
	 */
	private static int verboseLog(String message) {
		init();
		return writeLog(verboseTag, message);
	}

	/**
	 * Log verbose.
	 * 
	 * @param trace
	 *            the trace
	 * @return the int
	 */
	private static int verboseMessage(String trace) {
		init();
		return writeLog(verboseTag, trace);
	}

	/**
	 * Log verbose with a stack trace.
	 * 
	 * @param message
	 *            the message
	 * @param tr
	 *            the tr
	 * @return the int
	 */
	private static int verbose(String message, Throwable tr) {
		init();
		String stackTrace = stackTraceToString(tr);
		writeLog(verboseTag, message + System.getProperty("line.separator")
				+ stackTrace);
		return 0;
	}

	public static int debug(String message) {
		init();
		return writeLog(debugTag, message);
	}

	public static int error(String message) {
		init();
		return writeLog(errorTag, message);
	}

	public static int error(String message, Throwable tr) {
		init();
		String stackTrace = stackTraceToString(tr);
		writeLog(errorTag, message + System.getProperty("line.separator")
				+ stackTrace);
		return 0;
	}

	public static int info(String message) {
		init();
		return writeLog(infoTag, message);
	}

	private static int info(String message, Throwable tr) {
		init();
		String stackTrace = stackTraceToString(tr);
		writeLog(infoTag, message + System.getProperty("line.separator")
				+ stackTrace);
		return 0;
	}

	public static int warn(String message) {
		init();
		return writeLog(warnTag, message);
	}

	private static int warn(String message, Throwable tr) {
		init();
		String stackTrace = stackTraceToString(tr);
		writeLog(warnTag, message + System.getProperty("line.separator")
				+ stackTrace);
		return 0;
	}

	public static int logException(Exception e) {
		init();
		// The exception itself is logged, including any cause in its stack trace.
		String stackTrace = stackTraceToString(e);
		writeLog(errorTag, System.getProperty("line.separator") + stackTrace);
		return 0;
	}

	static String stackTraceToString(Throwable tr) {

		// A null throwable yields a fixed placeholder instead of a trace.
		if (tr == null) {
			return new String("Unable to obtain exception cause");
		}

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		tr.printStackTrace(pw);
		return sw.toString();
	}

	private static int writeLog(String level, String message) {
		StackTraceElement[] traceElements = Thread.currentThread()
				.getStackTrace();
		// the caller of the public logging method
		StackTraceElement caller = traceElements[4];
		String timestamp;
		synchronized (dateFormat) {
			timestamp = dateFormat.format(new Date(System.currentTimeMillis()));
		}
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder
				.append(timestamp + ":");
		if (caller.getClassName() != null) {
			stringBuilder.append(caller.getClassName());
			if (caller.getMethodName() != null) {
				stringBuilder.append(":" + caller.getMethodName());
			}
			// The line number is appended only when it is nonzero.
			if (caller.getLineNumber() != 0) {
				stringBuilder.append("(" + caller.getLineNumber() + ")");
			}
		} else {
			stringBuilder.append(caller.toString());
		}
		stringBuilder.append(": " + message);
		String msg = stringBuilder.toString();
		// The context is used without a null check, unlike in init. Logging therefore requires the
		// application instance to exist.
		Context context = JunosApplication.getInstance();
		String directory = context.getFilesDir().toString();
		rotateLog(context, directory, msg);
		FileOutputStream fos = null;
		try {
			// MODE_APPEND adds to the end of the file and creates it when absent. The level prefix
			// is added only here.
			fos = context.openFileOutput("jpulse.log", Context.MODE_APPEND);
			fos.write((level + ":" + msg + System.getProperty("line.separator"))
					.getBytes());
		} catch (IOException e) {
			// Write failures only reach logcat, and the caller still gets 0.
			String packageName = context.getPackageName();
			Log.e(packageName,
					"Unable to write to the logfile in application's private storage");
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(context.getPackageName(), "Unable to close the logfile");
				}
			}
		}
		return 0;
	}
}
