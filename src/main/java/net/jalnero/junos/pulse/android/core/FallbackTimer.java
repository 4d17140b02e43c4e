package net.jalnero.junos.pulse.android.core;

import android.os.Message;
import android.os.SystemClock;

/**
 * Calls onTick once every interval until the duration has passed, then onFinish, on the thread
 * that started it. The first tick comes one interval after start.
 */
public abstract class FallbackTimer
{
    /** GPS gets one minute alone before onTick; after three minutes without a fix, onFinish. */
    private static final long DURATION_MS = 180000L;

    long stopTime;

    long interval = 60000L;

    private TimerHandler handler = new TimerHandler(this);

    public abstract void onTick();

    public abstract void onFinish();

    public final synchronized FallbackTimer start()
    {
        stopTime = SystemClock.elapsedRealtime() + DURATION_MS;
        handler.sendMessageDelayed(Message.obtain(handler, 1), interval);
        return this;
    }

    public final synchronized void cancel()
    {
        handler.removeMessages(1);
    }
}
