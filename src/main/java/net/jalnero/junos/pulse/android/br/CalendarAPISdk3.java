package net.jalnero.junos.pulse.android.br;

import android.database.Cursor;
import android.net.Uri;

/**
 * Calendars and events before SDK 14, through the calendar provider's own URIs and column names
 * (no CalendarContract yet).
 */
public class CalendarAPISdk3 extends CalendarAPISdk14 {

	private static final String BASE = "content://com.android.calendar/";

	public CalendarAPISdk3() {
	}

	@Override
	protected Uri calendarsUri() {
		return Uri.parse(BASE + "calendars");
	}

	@Override
	protected Uri eventsUri() {
		return Uri.parse(BASE + "events");
	}

	@Override
	protected String displayNameColumn() {
		return "displayName";
	}

	/**
	 * The old provider makes no local calendars: the entries go to the first calendar.
	 */
	@Override
	protected long createCalendar(String name) {
		Cursor c = context.getContentResolver().query(calendarsUri(), new String[] { "_id" },
				null, null, null);
		if (c == null)
			return -1;
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}
}
