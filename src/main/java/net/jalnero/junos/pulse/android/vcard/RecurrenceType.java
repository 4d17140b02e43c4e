package net.jalnero.junos.pulse.android.vcard;

/**
 * The kinds of recurrence the compact (vCalendar 1.0) form can express.
 */
enum RecurrenceType {
    Daily,
    Weekly,
    MonthlyByPosition,
    MonthlyByDay,
    YearlyByMonth,
    YearlyByDay,
    YearlyByWeek
}
