package net.jalnero.junos.pulse.android.core;

import android.util.Log;

final class LogWriter
{
    private final static String SERVICE_NAME = "net.jalnero.junos.pulse.android";

    /**
     * Maps level D, I, V, W or E to the matching Log call. Matching is case-sensitive, so any
     * other level writes nothing and returns 0, and a null level throws.
     */
    private static int writeLog(final String level, final String message)
    {
        int result = 0;

        if (level.equals("D"))
        {
            result = Log.d(SERVICE_NAME, message);
        }
        else if (level.equals("I"))
        {
            result = Log.i(SERVICE_NAME, message);
        }
        else if (level.equals("V"))
        {
            result = Log.v(SERVICE_NAME, message);
        }
        else if (level.equals("W"))
        {
            result = Log.w(SERVICE_NAME, message);
        }
        else if (level.equals("E"))
        {
            result = Log.e(SERVICE_NAME, message);
        }
        
        return result;
    }
}
