package net.jalnero.junos.pulse.android.vcard;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.jalnero.junos.pulse.android.br.model.CalendarEntry;
import net.jalnero.junos.pulse.android.br.model.CalendarEvent;
import net.jalnero.junos.pulse.android.br.model.VCard;
import net.jalnero.junos.pulse.android.core.QuotedPrintable;

/**
 * Reads a backup file: vCards into contacts and vCalendars into calendars. A recurrence rule may
 * be in the compact vCalendar 1.0 form ("W1 MO TU #10") or the iCalendar form
 * ("FREQ=WEEKLY;BYDAY=MO,TU;COUNT=10"); the calendars keep it in the iCalendar form.
 */
public final class BackupParser {

	private final VCardAPISdk5 api = new VCardAPISdk5();
	private final List<VCard> contacts = new ArrayList<VCard>();
	private final List<CalendarEvent> calendars = new ArrayList<CalendarEvent>();

	private VCard card;
	private boolean isV3;
	private CalendarEvent calendar;
	private CalendarEntry entry;

	public BackupParser() {
	}

	public void parse(BufferedReader reader) throws IOException {
		StringBuilder current = null;
		String raw;
		while ((raw = reader.readLine()) != null) {
			if (current != null) {
				// A folded line goes on after its first white space character.
				if (raw.startsWith(" ") || raw.startsWith("\t")) {
					current.append(raw.substring(1));
					continue;
				}
				// A quoted-printable soft line break.
				if (current.length() > 0 && current.charAt(current.length() - 1) == '='
						&& isQuotedPrintable(current.toString())) {
					current.setLength(current.length() - 1);
					current.append(raw);
					continue;
				}
				handleLine(current.toString());
			}
			current = new StringBuilder(raw);
		}
		if (current != null)
			handleLine(current.toString());
	}

	public List<VCard> getContacts() {
		return contacts;
	}

	public List<CalendarEvent> getCalendars() {
		return calendars;
	}

	private static boolean isQuotedPrintable(String line) {
		int colon = line.indexOf(':');
		return colon > 0 && line.substring(0, colon).toUpperCase().contains("QUOTED-PRINTABLE");
	}

	private void handleLine(String line) {
		int colon = line.indexOf(':');
		if (colon <= 0)
			return;
		String value = line.substring(colon + 1);
		String[] head = line.substring(0, colon).split(";");
		String name = head[0].trim().toUpperCase();
		// "item1.EMAIL" is EMAIL
		int dot = name.lastIndexOf('.');
		if (dot >= 0)
			name = name.substring(dot + 1);
		Vector<String> params = new Vector<String>();
		for (int i = 1; i < head.length; i++) {
			String param = head[i].trim();
			if (param.toUpperCase().startsWith("TYPE=")) {
				for (String t : param.substring(5).split(","))
					params.add(t);
			} else {
				params.add(param);
			}
		}

		if (name.equals("BEGIN")) {
			String what = value.trim().toUpperCase();
			if (what.equals("VCARD")) {
				card = new VCard();
				isV3 = false;
			} else if (what.equals("VCALENDAR")) {
				calendar = new CalendarEvent(null);
			} else if (what.equals("VEVENT")) {
				entry = new CalendarEntry();
			}
		} else if (name.equals("END")) {
			String what = value.trim().toUpperCase();
			if (what.equals("VCARD") && card != null) {
				contacts.add(card);
				card = null;
			} else if (what.equals("VEVENT") && entry != null) {
				if (calendar == null)
					calendar = new CalendarEvent(null);
				calendar.addEntry(entry);
				entry = null;
			} else if (what.equals("VCALENDAR") && calendar != null) {
				calendars.add(calendar);
				calendar = null;
			}
		} else if (card != null) {
			if (name.equals("VERSION"))
				isV3 = value.trim().startsWith("3");
			else
				api.handleProperty(card, name, params, value, isV3);
		} else if (entry != null) {
			handleEventProperty(name, params, value);
		} else if (calendar != null && name.equals("X-WR-CALNAME")) {
			calendar.setName(text(params, value));
		}
	}

	private void handleEventProperty(String name, Vector<String> params, String value) {
		if (name.equals("SUMMARY")) {
			entry.setName(text(params, value));
		} else if (name.equals("DESCRIPTION")) {
			entry.setDescription(text(params, value));
		} else if (name.equals("LOCATION")) {
			entry.setLocation(text(params, value));
		} else if (name.equals("DTSTART")) {
			entry.setStart(value.trim());
		} else if (name.equals("DTEND")) {
			entry.setEnd(value.trim());
		} else if (name.equals("X-ALLDAY")) {
			entry.setAllDay(value.trim().equals("1"));
		} else if (name.equals("RRULE")) {
			String rule = value.trim();
			if (rule.toUpperCase().contains("FREQ="))
				entry.setRrule(rule);
			else
				entry.setRrule(RecurrenceRuleConverter.toIcalRule(rule));
		}
	}

	private static String text(Vector<String> params, String value) {
		for (String p : params)
			if (p.equalsIgnoreCase("ENCODING=QUOTED-PRINTABLE"))
				return QuotedPrintable.decode(value);
		return value;
	}
}
