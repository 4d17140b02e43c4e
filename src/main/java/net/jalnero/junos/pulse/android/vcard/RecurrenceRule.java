package net.jalnero.junos.pulse.android.vcard;

import java.util.EnumSet;

/**
 * The parts of a yearly by-month rule: BYDAY, BYMONTH, BYSETPOS and BYMONTHDAY.
 */
final class RecurrenceRule {
    public EnumSet<DayOfWeek> weekdays;
    public short[] months;
    public short[] setPositions;
    public short[] monthDays;
}
