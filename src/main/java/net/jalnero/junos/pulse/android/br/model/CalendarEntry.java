package net.jalnero.junos.pulse.android.br.model;

/**
 * One event of a calendar, written as one VEVENT. Start and end are in the
 * "yyyyMMdd'T'HHmmss'Z'" form of CalendarApi; the recurrence rule is an iCalendar RRULE value
 * (the form the calendar provider keeps), or null.
 */
public final class CalendarEntry {
	private String name;
	private String description;
	private String location;
	private String start;
	private String end;
	private boolean allDay;
	private String rrule;

	public CalendarEntry() {
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }
	public String getStart() { return start; }
	public void setStart(String start) { this.start = start; }
	public String getEnd() { return end; }
	public void setEnd(String end) { this.end = end; }
	public boolean isAllDay() { return allDay; }
	public void setAllDay(boolean allDay) { this.allDay = allDay; }
	public String getRrule() { return rrule; }
	public void setRrule(String rrule) { this.rrule = rrule; }
}
