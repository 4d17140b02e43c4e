package net.jalnero.junos.pulse.android.core;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

final class TimerHandler extends Handler
{
    private FallbackTimer timer;

    TimerHandler(FallbackTimer t)
    {
        timer = t;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        synchronized (timer)
        {
            if (timer.stopTime - SystemClock.elapsedRealtime() <= 0)
            {
                timer.onFinish();
            }
            else
            {
                // repeating timer

                long startTime = SystemClock.elapsedRealtime();
                timer.onTick();

                // subtract the time spent in the tick from the interval
                long adjustedInterval =
                        timer.interval - (SystemClock.elapsedRealtime() - startTime);

                // if the processing took longer than the interval, skip
                // the missed ticks
                while (adjustedInterval < 0)
                {
                    adjustedInterval += timer.interval;
                }

                // make sure message is never in the past
                sendMessageDelayed(Message.obtain(this, 1),
                        adjustedInterval);
            }
        }
    }
}
