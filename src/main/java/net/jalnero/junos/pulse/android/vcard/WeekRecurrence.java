package net.jalnero.junos.pulse.android.vcard;

import java.util.EnumSet;

/**
 * The parts of a yearly by-week rule: BYWEEKNO and BYDAY.
 */
final class WeekRecurrence {
    public short[] weekNumbers;
    public EnumSet<DayOfWeek> weekdays;
}
