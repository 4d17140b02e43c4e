/*
 * Stopwatch that records wall-clock times on start and stop and splits their difference into
 * hours, minutes, seconds and milliseconds for format2. stop must follow start, since computeSpan
 * runs only inside stop.
 */
package net.jalnero.gtc.ave.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class FileIndex {
	private long startMillis;
	private long endMillis;
	private long hours;
	private long minutes;
	private long seconds;
	private long millis;

	public FileIndex() { }
	
	private void computeSpan(long start_whenMillis, long end_whenMillis) {
		long diff = end_whenMillis-start_whenMillis;
		millis = diff % 1000;
		seconds = diff / 1000;
		minutes = seconds / 60;
		hours = minutes / 60;
		
		// Totals are reduced to remainders. For a diff of 5870780 there are 5870 seconds, 97
		// minutes and 1 hour, which become 37 minutes, 5870-(37+60)*60 = 50 seconds and 780
		// millis.
		minutes -= hours*60;
		seconds -= (minutes+(60*hours))*60; 	
	}
	
	public static String timestamp() {
		return (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).format(new Date());
	}

	public final void start() {
		startMillis = (new Date()).getTime();
	}

	public final void stop() {
		endMillis = (new Date().getTime());
		computeSpan(startMillis, endMillis);
	}

	public final String format2()  // e.g. "1 hr 37 min 50 sec 780 msec"
	{
		String timeDiffStr = "";
		if ( hours > 0 )
			timeDiffStr += Long.toString(hours) + " hr ";
		if ( minutes > 0 )
			timeDiffStr += Long.toString(minutes) + " min ";
		if ( seconds > 0 )
			timeDiffStr += Long.toString(seconds) + " sec ";
		timeDiffStr += millis + " msec";
		return(timeDiffStr);
	}
}
