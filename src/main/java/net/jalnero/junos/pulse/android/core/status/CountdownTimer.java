/*
 * Drives a once-per-second countdown on a Handler: each run subtracts the time elapsed since
 * startTime from duration, formats the rest for the listener, then reposts itself. start() clears
 * the cancel flag and runs at once; cancel() sets the flag and removes pending posts. A duration
 * of zero or less gives blank ticks that never end.
 */
package net.jalnero.junos.pulse.android.core.status;

import android.os.Handler;
import android.os.SystemClock;

import net.jalnero.junos.pulse.android.AppState;

public final class CountdownTimer implements Runnable {

	/**
	 * The value is used to report the interval of a ticker, in milliseconds.
	 * Default is 1 sec.
	 */
	private static long TICK_MILLIS = 1000L;

	private static final int MILLIS_PER_SECOND = 1000;
	private static int SECONDS_PER_MINUTE = 60;
	private static int MINUTES_PER_HOUR = 60;
	private static int HOURS_PER_DAY = 24;

	private long remainingMillis = 0;

	private long totalSeconds = 0;
	private long totalMinutes = 0;
	private long totalHours = 0;

	private long days = 0;
	private long remainderHours = 0;
	private long minutesInHour = 0;
	private long secondsInMinute = 0;

	private Handler handler = new Handler();
	private volatile boolean cancelled = false;
	private String displayText;

	private CountdownListener listener;

	private final long startTime;
	private long duration;

	/**
	 * E.g. 7 becomes 07, while 12 stays 12.
	 */
	public static String padTwoDigits(long number) {
		boolean needPad;
		 needPad = number < 10L;
		 return needPad ? "0" + number : Long.toString(number);
	}
	
	public CountdownTimer(CountdownListener l, AppState state) {
		this.startTime = state.getTimeRemaining();
		this.listener = l;
		duration = state.getMaxTimeoutMs();
	}

	public void cancel() {
		cancelled = true;
		handler.removeCallbacks(this);
	}

	public void start() {
		cancelled = false;
		this.run();
	}

	@Override
	public void run() {
		if (cancelled) {
			return;
		}
		// Holds elapsed time first; e.g. a duration of 90000 with 30000 elapsed leaves 60000,
		// shown as 00:01:00.
		remainingMillis = System.currentTimeMillis() - startTime;
		if (duration > 0) {
			if (duration > remainingMillis) {
				remainingMillis = duration - remainingMillis;
			} else {
				// Returns without reposting, so ticking stops once time runs out.
				listener.onFinished();
				return;
			}
			totalSeconds = (remainingMillis / MILLIS_PER_SECOND);
			
			totalMinutes = (totalSeconds / SECONDS_PER_MINUTE);
			secondsInMinute = totalSeconds % SECONDS_PER_MINUTE;
			totalHours = (totalMinutes / MINUTES_PER_HOUR);
			minutesInHour = totalMinutes % MINUTES_PER_HOUR;
			// Days appear only from 72 hours up: 71 hours give 71/24 = 2, so they show as
			// 71:mm:ss.
			if((totalHours/HOURS_PER_DAY)>2){
			days = totalHours/HOURS_PER_DAY;
			remainderHours = totalHours%HOURS_PER_DAY;
			displayText = " "+padTwoDigits(days)+"d "+padTwoDigits(remainderHours)+":"
					+ padTwoDigits(minutesInHour) + ":"
					+ padTwoDigits(secondsInMinute);
			}
			else{
			displayText = " "+padTwoDigits(totalHours) + ":"
			+ padTwoDigits(minutesInHour) + ":"
			+ padTwoDigits(secondsInMinute);
			}
			listener.onTick(displayText);
			// Reposts itself one tick later on the Handler's uptime clock.
			handler.postAtTime(this, SystemClock.uptimeMillis() + TICK_MILLIS);
		} else {
			listener.onTick("");
			handler.postAtTime(this, SystemClock.uptimeMillis() + TICK_MILLIS);
		}
	}	
}
