package net.jalnero.junos.pulse.android.br;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.jalnero.junos.pulse.android.br.model.CalendarEntry;
import net.jalnero.junos.pulse.android.br.model.CalendarEvent;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.vcard.CalendarApi;

/**
 * Calendars and events through CalendarContract (SDK 14 and later). Times are kept in the entries
 * in the utcFormat of CalendarApi.
 */
public class CalendarAPISdk14 extends CalendarApi {

	public CalendarAPISdk14() {
	}

	protected Uri calendarsUri() {
		return Calendars.CONTENT_URI;
	}

	protected Uri eventsUri() {
		return Events.CONTENT_URI;
	}

	/** Column of the calendar's display name. */
	protected String displayNameColumn() {
		return Calendars.CALENDAR_DISPLAY_NAME;
	}

	@Override
	public List getEvents() {
		List<CalendarEvent> result = new ArrayList<CalendarEvent>();
		ContentResolver resolver = context.getContentResolver();
		Cursor cals = resolver.query(calendarsUri(), new String[] { Calendars._ID, displayNameColumn() },
				null, null, null);
		if (cals == null)
			return result;
		try {
			while (cals.moveToNext()) {
				CalendarEvent calendar = new CalendarEvent(cals.getString(1));
				readEntries(resolver, cals.getLong(0), calendar);
				result.add(calendar);
			}
		} finally {
			cals.close();
		}
		return result;
	}

	private void readEntries(ContentResolver resolver, long calendarId, CalendarEvent calendar) {
		Cursor c = resolver.query(eventsUri(), new String[] { Events.TITLE, Events.DESCRIPTION,
				Events.EVENT_LOCATION, Events.DTSTART, Events.DTEND, Events.DURATION, Events.ALL_DAY,
				Events.RRULE }, Events.CALENDAR_ID + "=? AND " + Events.DELETED + "=0",
				new String[] { String.valueOf(calendarId) }, Events.DTSTART);
		if (c == null)
			return;
		try {
			while (c.moveToNext()) {
				CalendarEntry entry = new CalendarEntry();
				entry.setName(c.getString(0));
				entry.setDescription(c.getString(1));
				entry.setLocation(c.getString(2));
				long start = c.getLong(3);
				long end = start;
				if (!c.isNull(4))
					end = c.getLong(4);
				else if (!c.isNull(5))
					end = start + durationMillis(c.getString(5));
				entry.setStart(format(start));
				entry.setEnd(format(end));
				entry.setAllDay(c.getInt(6) != 0);
				entry.setRrule(c.getString(7));
				calendar.addEntry(entry);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Adds the entries to the calendar of the same name, made first when there is none. Returns
	 * false when an entry could not be added.
	 */
	@Override
	public boolean addEvent(CalendarEvent calendar) {
		String name = calendar.getName() != null ? calendar.getName() : "Calendar";
		long calendarId = findCalendar(name);
		if (calendarId < 0)
			calendarId = createCalendar(name);
		if (calendarId < 0)
			return false;
		boolean ok = true;
		ContentResolver resolver = context.getContentResolver();
		for (CalendarEntry entry : calendar.getEntries()) {
			long start;
			long end;
			try {
				start = parse(entry.getStart());
				end = entry.getEnd() != null ? parse(entry.getEnd()) : start;
			} catch (ParseException e) {
				FileLogger.error("Bad event time " + entry.getStart(), e);
				ok = false;
				continue;
			}
			ContentValues values = new ContentValues();
			values.put(Events.CALENDAR_ID, calendarId);
			values.put(Events.TITLE, entry.getName());
			values.put(Events.DESCRIPTION, entry.getDescription());
			values.put(Events.EVENT_LOCATION, entry.getLocation());
			values.put(Events.DTSTART, start);
			values.put(Events.ALL_DAY, entry.isAllDay() ? 1 : 0);
			values.put(Events.EVENT_TIMEZONE, entry.isAllDay() ? "UTC" : TimeZone.getDefault().getID());
			if (entry.getRrule() != null) {
				// A repeating event has a duration in place of an end.
				values.put(Events.RRULE, entry.getRrule());
				values.put(Events.DURATION, "P" + Math.max(0, (end - start) / 1000) + "S");
			} else {
				values.put(Events.DTEND, end);
			}
			if (resolver.insert(eventsUri(), values) == null)
				ok = false;
		}
		return ok;
	}

	@Override
	public boolean isSupported() {
		try {
			Cursor c = context.getContentResolver().query(calendarsUri(), new String[] { Calendars._ID },
					null, null, null);
			if (c == null)
				return false;
			c.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private long findCalendar(String name) {
		Cursor c = context.getContentResolver().query(calendarsUri(), new String[] { Calendars._ID },
				displayNameColumn() + "=?", new String[] { name }, null);
		if (c == null)
			return -1;
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	/**
	 * Makes a local calendar of that name and returns its id, or -1.
	 */
	protected long createCalendar(String name) {
		Uri uri = Calendars.CONTENT_URI.buildUpon()
				.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(Calendars.ACCOUNT_NAME, name)
				.appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build();
		ContentValues values = new ContentValues();
		values.put(Calendars.ACCOUNT_NAME, name);
		values.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
		values.put(Calendars.NAME, name);
		values.put(Calendars.CALENDAR_DISPLAY_NAME, name);
		values.put(Calendars.CALENDAR_COLOR, 0xff3366cc);
		values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
		values.put(Calendars.OWNER_ACCOUNT, name);
		values.put(Calendars.VISIBLE, 1);
		values.put(Calendars.SYNC_EVENTS, 1);
		Uri created = context.getContentResolver().insert(uri, values);
		if (created == null)
			return -1;
		try {
			return Long.parseLong(created.getLastPathSegment());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String format(long millis) {
		synchronized (utcFormat) {
			return utcFormat.format(new Date(millis));
		}
	}

	private static long parse(String text) throws ParseException {
		if (text == null)
			throw new ParseException("no time", 0);
		synchronized (utcFormat) {
			return utcFormat.parse(text).getTime();
		}
	}

	/**
	 * Milliseconds of an RFC 2445 duration such as "P3600S", "PT1H30M" or "P1D"; 0 when it
	 * cannot be read.
	 */
	private static long durationMillis(String duration) {
		if (duration == null)
			return 0;
		String d = duration.trim().toUpperCase();
		int sign = 1;
		if (d.startsWith("-") || d.startsWith("+")) {
			sign = d.startsWith("-") ? -1 : 1;
			d = d.substring(1);
		}
		if (!d.startsWith("P"))
			return 0;
		long seconds = 0;
		long n = 0;
		for (int i = 1; i < d.length(); i++) {
			char ch = d.charAt(i);
			if (Character.isDigit(ch)) {
				n = n * 10 + (ch - '0');
				continue;
			}
			switch (ch) {
			case 'W': seconds += n * 7 * 86400; break;
			case 'D': seconds += n * 86400; break;
			case 'H': seconds += n * 3600; break;
			case 'M': seconds += n * 60; break;
			case 'S': seconds += n; break;
			case 'T': break;
			default: return 0;
			}
			n = 0;
		}
		return sign * seconds * 1000;
	}
}
