/*
 * Names the components a recurrence rule may carry.
 */
package net.jalnero.junos.pulse.android.vcard;

enum RecurrencePart {
    Frequency,
    Interval,
    Count,
    Until,
    ByMonth,
    ByYearDay,
    ByMonthDay,
    BySetPosition,
    ByDay,
    WeekStart,
    ByWeekNo
}
