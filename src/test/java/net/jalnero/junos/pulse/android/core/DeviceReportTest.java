package net.jalnero.junos.pulse.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * formatTime and formatTimeAgo need a Context and the platform's strings, hence Robolectric; a
 * plain Application keeps the test apart from the app's own start-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceReportTest {

	@Test
	public void hashIsHexHmacSha256AndEmptyWhenItCannotBeMade() {
		// RFC 4231, test case 2
		assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
				DeviceReport.generateHash("Jefe", "what do ya want for nothing?"));
		assertEquals("", DeviceReport.generateHash("", "data"));
		assertEquals("", DeviceReport.generateHash(null, "data"));
		assertEquals("", DeviceReport.generateHash("key", null));

		assertEquals("000fa5ff", DeviceReport.toHexString(new byte[] {0, 0x0f, (byte) 0xa5, (byte) 0xff}));
		assertEquals("", DeviceReport.toHexString(null));

		String key = DeviceReport.generateRandomKey();
		assertTrue(key, key.matches("[0-9a-f]{32}"));
		assertNotEquals(key, DeviceReport.generateRandomKey());
	}

	@Test
	public void timesAreReadFormattedAndMeasuredFromNow() {
		Context context = RuntimeEnvironment.getApplication();

		// no date
		assertEquals(0L, DeviceReport.toMillis(null));
		assertEquals(-1L, DeviceReport.millisSince(null));
		assertEquals("", DeviceReport.formatTime(null, context));
		assertEquals("", DeviceReport.formatTimeAgo(null, context));
		assertEquals("", DeviceReport.formatDate(null));

		Calendar fixed = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		fixed.clear();
		fixed.set(2021, Calendar.MARCH, 5, 13, 7, 0);
		assertEquals(fixed.getTimeInMillis(), DeviceReport.toMillis(fixed));
		// the user's short date and 12-hour clock of the default (US) locale
		String time = DeviceReport.formatTime(fixed, context);
		assertTrue(time, time.startsWith("3/5/21 1:07") && time.endsWith("PM"));
		String date = DeviceReport.formatDate(fixed);
		assertTrue(date, date.contains("2021") && date.contains(":07"));

		// a past date gives a positive age, a future one a negative age
		Calendar past = Calendar.getInstance();
		past.setTimeInMillis(System.currentTimeMillis() - 5 * 60 * 1000L);
		long since = DeviceReport.millisSince(past);
		assertTrue(since >= 5 * 60 * 1000L && since < 6 * 60 * 1000L);
		Calendar future = Calendar.getInstance();
		future.setTimeInMillis(System.currentTimeMillis() + 60 * 60 * 1000L);
		assertTrue(DeviceReport.millisSince(future) < 0);

		assertEquals("5 minutes ago", DeviceReport.formatTimeAgo(past, context));
		past.setTimeInMillis(System.currentTimeMillis() - 2 * 60 * 60 * 1000L - 1000L);
		assertEquals("2 hours ago", DeviceReport.formatTimeAgo(past, context));
		past.setTimeInMillis(System.currentTimeMillis() - 10 * 1000L);
		assertEquals("0 minutes ago", DeviceReport.formatTimeAgo(past, context));
	}
}
