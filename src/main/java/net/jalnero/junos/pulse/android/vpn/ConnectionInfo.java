/*
 * Holds the details of one VPN connection in public mutable fields, and offers a helper that
 * formats the time elapsed since a start timestamp for display.
 */
package net.jalnero.junos.pulse.android.vpn;

import net.jalnero.junos.pulse.android.core.status.CountdownTimer;

public final class ConnectionInfo {
    public int port;
    public String host;
    public String user;
    public String label;
    public String realm;
    public int id;

    /**
     * Elapsed time from startTime (milliseconds on the System.currentTimeMillis clock) to now;
     * e.g. 3,725,000 ms gives 3725 s, so minutes 62, secs 5, hours 1 and then minutes 2, joined
     * after a leading space as colon-separated padded parts.
     */
    public static String formatDuration(long startTime) {
        String d = new String();
        long currentTime = System.currentTimeMillis();
        long value = (currentTime - startTime) / 1000; // in seconds
        long minutes = value / 60; // minutes.
        long secs = value % 60;
        long hours = minutes / 60;
        long days = hours / 24;
        minutes = minutes % 60;
        // Days appear only from 3 days up; at 2 days, e.g. 50 hours elapsed, hours is not reduced
        // modulo 24 and is shown as 50.
        if (days > 2) {
            hours = hours % 24;
            d = " " + CountdownTimer.padTwoDigits(days) + "d " + CountdownTimer.padTwoDigits(hours) + ":"
                    + CountdownTimer.padTwoDigits(minutes) + ":" + CountdownTimer.padTwoDigits(secs);
        } else
            d = " " + CountdownTimer.padTwoDigits(hours) + ":" + CountdownTimer.padTwoDigits(minutes) + ":"
                    + CountdownTimer.padTwoDigits(secs);

        return d;
    }

    /**
     * Copies every field; host and user get new String objects, while label and realm share the
     * same references.
     */
    private ConnectionInfo copyInfo() {
        ConnectionInfo info = new ConnectionInfo();
        info.id = id;
        info.port = port;
        if (host != null)
            info.host = new String(host);
        if (user != null)
            info.user = new String(user);
        info.label = label;
        info.realm = realm;
        return info;
    }


    /**
     * Returns the copy built by copyInfo instead of calling Object.clone.
     */
    @Override
    public final Object clone() {
        return copyInfo();
    }
}
