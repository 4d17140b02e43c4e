package net.jalnero.junos.pulse.android.registry;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * The operations scheduled by id: at most one pending task per id. Registering an id again
 * replaces its pending task; releasing an id cancels it.
 */
public final class IdRegistry
{
	private static final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();
	private static final Map<Integer, Runnable> tasks = new HashMap<Integer, Runnable>();

	/** Posts the task on the handler after the delay, in place of any task pending for the id. */
	public static synchronized void register(int id, Handler handler, Runnable task, long delayMs)
	{
		release(id);
		handlers.put(id, handler);
		tasks.put(id, task);
		handler.postDelayed(task, delayMs);
	}

	/** Cancels the task pending for the id, if any. */
	public static synchronized void release(int id)
	{
		Handler handler = handlers.remove(id);
		Runnable task = tasks.remove(id);
		if (handler != null && task != null)
		{
			handler.removeCallbacks(task);
		}
	}
}
