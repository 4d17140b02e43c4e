package net.jalnero.hostchecker;

import java.util.Timer;
import java.util.TimerTask;

/** Runs engine tasks at given times, on a java.util.Timer made when the first task comes.
 */
public final class Scheduler
{
	private static final String logPrefix = "Scheduler: ";
	private Timer timer = null;

	public Scheduler() { }

	/** Schedule a task.
	 * @param when	The time to run it, in milliseconds since the epoch.
	 */
	public final synchronized void schedule(long when, final org.b.a.a.c task)
	{
		if (timer == null)
			timer = new Timer("NAR scheduler", true);
		timer.schedule(new TimerTask() {
			public void run() {
				try {
					task.a();
				} catch (Exception e) {
					Util.logWarning(logPrefix + "task failed");
					Util.logException(e);
				}
			}
		}, Math.max(0, when - System.currentTimeMillis()));
	}

	/** Nothing to start: the timer starts with the first scheduled task. */
	public final synchronized void start()
	{
	}

	/** Drop all tasks and end the timer thread. */
	public final synchronized void cancelAll()
	{
		if (timer != null)
			timer.cancel();
		timer = null;
	}
}
