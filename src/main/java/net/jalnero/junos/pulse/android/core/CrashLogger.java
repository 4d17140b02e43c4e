/*
 * Records an uncaught exception's stack trace as an error in the file log.
 */
package net.jalnero.junos.pulse.android.core;

final class CrashLogger implements Thread.UncaughtExceptionHandler {
	@Override
	public final void uncaughtException(Thread thread, Throwable exception)
	{
		FileLogger.error(FileLogger.stackTraceToString(exception));
	}
}
