package net.jalnero.junos.pulse.android.vcard;

import java.io.IOException;
import java.io.Writer;

import net.jalnero.junos.pulse.android.br.model.CalendarEntry;
import net.jalnero.junos.pulse.android.br.model.CalendarEvent;

/**
 * Writes calendars as vCalendar 1.0: one VCALENDAR per calendar, one VEVENT per entry, the
 * recurrence in the compact form ("W1 MO TU #10").
 */
public final class EventWriter {

	private static final String CRLF = "\r\n";

	/**
	 * Opens the calendar; X-WR-CALNAME carries its name.
	 */
	public static void writeCalendar(CalendarEvent calendar, Writer writer) throws IOException {
		writer.write("BEGIN:VCALENDAR" + CRLF);
		writer.write("VERSION:1.0" + CRLF);
		ContactWriter.writeText(writer, "X-WR-CALNAME", calendar.getName());
	}

	public static void writeEntry(CalendarEntry entry, Writer writer) throws IOException {
		writer.write("BEGIN:VEVENT" + CRLF);
		ContactWriter.writeText(writer, "SUMMARY", entry.getName());
		ContactWriter.writeText(writer, "DESCRIPTION", entry.getDescription());
		ContactWriter.writeText(writer, "LOCATION", entry.getLocation());
		if (entry.getStart() != null)
			writer.write("DTSTART:" + entry.getStart() + CRLF);
		if (entry.getEnd() != null)
			writer.write("DTEND:" + entry.getEnd() + CRLF);
		if (entry.isAllDay())
			writer.write("X-ALLDAY:1" + CRLF);
		String rrule = entry.getRrule();
		if (rrule != null && rrule.length() > 0) {
			String compact = RecurrenceRuleConverter.toCompactRule(rrule, entry.getStart());
			// A rule the compact form cannot express is kept in its iCalendar form.
			writer.write("RRULE:" + (compact != null ? compact : rrule) + CRLF);
		}
		writer.write("END:VEVENT" + CRLF);
	}

	public static void closeCalendar(Writer writer) throws IOException {
		writer.write("END:VCALENDAR" + CRLF);
	}
}
