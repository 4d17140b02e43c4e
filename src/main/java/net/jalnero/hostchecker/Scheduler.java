package net.jalnero.hostchecker;

import java.util.ArrayList;
import java.util.List;

/** Timer thread that runs engine tasks at given times.
 */
public final class Scheduler
{
	private static final String logPrefix = "Scheduler: ";
	private final List<Long> times = new ArrayList<Long>();
	private final List<org.b.a.a.c> tasks = new ArrayList<org.b.a.a.c>();
	private Thread thread = null;

	public Scheduler() { }

	/** Schedule a task.
	 * @param when	The time to run it, in milliseconds since the epoch.
	 */
	public final synchronized void schedule(long when, org.b.a.a.c task)
	{
		times.add(when);
		tasks.add(task);
		notifyAll();
	}

	/** Start the timer thread. */
	public final synchronized void start()
	{
		if (thread != null)
			return;
		thread = new Thread("NAR scheduler") {
			public void run() { runTasks(this); }
		};
		thread.setDaemon(true);
		thread.start();
	}

	/** Drop all tasks and end the timer thread. */
	public final synchronized void cancelAll()
	{
		times.clear();
		tasks.clear();
		thread = null;
		notifyAll();
	}

	private void runTasks(Thread self)
	{
		while (true) {
			org.b.a.a.c task = null;
			synchronized (this) {
				while (thread == self && task == null) {
					// Find the earliest task.
					int next = -1;
					for (int i = 0; i < times.size(); i++)
						if (next < 0 || times.get(i) < times.get(next))
							next = i;
					long now = System.currentTimeMillis();
					try {
						if (next < 0)
							wait();
						else if (times.get(next) > now)
							wait(times.get(next) - now);
						else {
							times.remove(next);
							task = tasks.remove(next);
						}
					} catch (InterruptedException e) {
						return;
					}
				}
				if (thread != self)
					return;
			}
			try {
				task.a();
			} catch (Exception e) {
				Util.logWarning(logPrefix + "task failed");
				Util.logException(e);
			}
		}
	}
}
