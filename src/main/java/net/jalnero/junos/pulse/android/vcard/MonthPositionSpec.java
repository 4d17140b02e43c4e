package net.jalnero.junos.pulse.android.vcard;

import java.util.ArrayList;

/**
 * weekdayPositions feeds BYDAY, and monthDays feeds BYSETPOS.
 */
final class MonthPositionSpec {
    public ArrayList weekdayPositions;
    public short[] monthDays;
}
