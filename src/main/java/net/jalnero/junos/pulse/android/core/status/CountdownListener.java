/*
 * Receives each formatted countdown text, and the countdown's end.
 */
package net.jalnero.junos.pulse.android.core.status;

public interface CountdownListener {
	void onTick(String timerText);
	void onFinished();
}
