package net.jalnero.junos.pulse.android.br.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One calendar with its entries, written as one VCALENDAR.
 */
public final class CalendarEvent {
	private String name;
	private final List<CalendarEntry> entries = new ArrayList<CalendarEntry>();

	public CalendarEvent(String name) {
		this.name = name;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public List<CalendarEntry> getEntries() { return entries; }
	public void addEntry(CalendarEntry entry) { entries.add(entry); }
}
