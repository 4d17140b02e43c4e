package net.jalnero.junos.pulse.android.vcard;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;

/**
 * Converts recurrence rules between the compact format (e.g. "D1", "W2")
 * and iCalendar RRULE strings.
 */
public final class RecurrenceRuleConverter {

    /*
     * Converts a compact recurrence rule to an iCalendar RRULE. The first
     * token gives the type and the interval; an optional last token gives
     * the count or the end date.
     */
    public static String toIcalRule(String rule) {
        // Returns null when the first token has no known prefix. It also returns null for a daily
        // rule with extra modifier tokens. A null rule throws before any check.
        String retVal;

        retVal = null;

        //Split the rule to tokens.
        rule = rule.replace('\t', ' ');
        // An empty rule splits into one empty token. No prefix matches that token, so the result
        // is null. Repeated spaces give empty tokens that count toward tokens.length.
        String[] tokens = rule.split(" ");

        if (tokens.length > 0) {
            RecurrenceType rt;
            int interval;

            // The two-letter prefixes never start with D or W, so this order has no overlaps. The
            // interval text is what follows the prefix; for example, "MP2" passes "2".
            if (tokens[0].startsWith("D")) {
                rt = RecurrenceType.Daily;
                interval = RulePartParser.parseInterval(tokens[0].substring(1));
            } else if (tokens[0].startsWith("W")) {
                rt = RecurrenceType.Weekly;
                interval = RulePartParser.parseInterval(tokens[0].substring(1));
            } else if (tokens[0].startsWith("MP")) {
                rt = RecurrenceType.MonthlyByPosition;
                interval = RulePartParser.parseInterval(tokens[0].substring(2));
            } else if (tokens[0].startsWith("MD")) {
                rt = RecurrenceType.MonthlyByDay;
                interval = RulePartParser.parseInterval(tokens[0].substring(2));
            } else if (tokens[0].startsWith("YM")) {
                rt = RecurrenceType.YearlyByMonth;
                interval = RulePartParser.parseInterval(tokens[0].substring(2));
            } else if (tokens[0].startsWith("YD")) {
                rt = RecurrenceType.YearlyByDay;
                interval = RulePartParser.parseInterval(tokens[0].substring(2));
            } else if (tokens[0].startsWith("YW")) {
                rt = RecurrenceType.YearlyByWeek;
                interval = RulePartParser.parseInterval(tokens[0].substring(2));
            } else {
                return retVal;
            }

            // loop ends as the index of the last modifier token, so tokens[1..loop] are modifiers.
            // endAfter is 0 with no end token, the count when the last token parses as one, and -1
            // otherwise.
            int loop = 0;
            int endAfter = 0;
            Date endBy = null;

            //Is there an end condition ?
            if (tokens.length > 1) {
                Integer count;
                // For example, with four tokens where the last is a count, loop starts at 3 and
                // ends at 2.
                loop = tokens.length - 1;

                if ((count = RulePartParser.parseCount(tokens[loop])) != null) {
                    endAfter = count;
                    --loop;
                } else {
                    // If the last token is neither a count nor a date, endBy stays null and loop
                    // keeps that token as a modifier. The rule is then built as if no end
                    // condition were given.
                    endAfter = -1;
                    if ((endBy = RulePartParser.parseUntil(tokens[loop])) != null) {
                        --loop;
                    }
                }

            }

            switch (rt) {
                case Daily: {
                    // A daily rule takes no modifiers. Any token between the type and the end
                    // condition gives null.
                    if (loop > 0) {
                        break;
                    }

                    // endAfter >= 0 covers both a parsed count and the case with no end token (0).
                    if (endAfter >= 0) {
                        retVal = DailyFormatter.toDailyRule(interval, endAfter);
                    } else if (endBy != null) {
                        retVal = "FREQ=DAILY" +
                                IntervalFormatter.toIntervalPart(interval) +
                                UntilFormatter.toUntilPart(endBy);
                    } else {
                        retVal = DailyFormatter.toDailyRule(interval, 0);
                    }

                    break;
                }

                case Weekly: {
                    EnumSet<DayOfWeek> okDays = RulePartParser.parseWeekdays(tokens, loop);

                    if (endAfter >= 0) {
                        retVal = WeeklyFormatter.toWeeklyRule(interval,
                                okDays,
                                endAfter);
                    } else if (endBy != null) {
                        // WKST is placed before BYDAY, the same order as in WeeklyFormatter.
                        retVal = "FREQ=WEEKLY" +
                                IntervalFormatter.toIntervalPart(interval) +
                                WeekStartRule.weekStartSuffix() +
                                ByDayFormatter.toByDayPart(okDays) +
                                UntilFormatter.toUntilPart(endBy);
                    } else {
                        retVal = WeeklyFormatter.toWeeklyRule(interval,
                                okDays,
                                0);
                    }

                    break;
                }

                case MonthlyByPosition: {
                    MonthPositionSpec posSpec = RulePartParser.parseMonthPosition(tokens, loop);

                    if (endAfter >= 0) {
                        retVal = MonthlyByPositionFormatter.toMonthlyRuleWithCount(interval,
                                posSpec,
                                endAfter);
                    } else if (endBy != null) {
                        retVal = "FREQ=MONTHLY" +
                                IntervalFormatter.toIntervalPart(interval) +
                                BySetPosFormatter.toPart(posSpec.monthDays) +
                                WeekStartRule.weekStartSuffix() +
                                ByDayFormatter.toByDayPart(posSpec.weekdayPositions) +
                                UntilFormatter.toUntilPart(endBy);
                    } else {
                        retVal = MonthlyByPositionFormatter.toMonthlyRuleWithCount(interval,
                                posSpec,
                                0);
                    }

                    break;
                }

                case MonthlyByDay: {
                    short[] monthDates = RulePartParser.parseMonthDays(tokens, loop);

                    if (endAfter >= 0) {
                        retVal = MonthlyByDayFormatter.toMonthlyByDayRule(interval,
                                monthDates,
                                endAfter);
                    } else if (endBy != null) {
                        retVal = "FREQ=MONTHLY" +
                                IntervalFormatter.toIntervalPart(interval) +
                                MonthDayFormatter.monthDayPart(monthDates) +
                                UntilFormatter.toUntilPart(endBy);
                    } else {
                        retVal = MonthlyByDayFormatter.toMonthlyByDayRule(interval,
                                monthDates,
                                0);
                    }

                    break;
                }

                case YearlyByMonth: {
                    RecurrenceRule ymRule = RulePartParser.parseYearMonthRule(tokens, loop);
                    if (endAfter >= 0) {
                        retVal = YearlyRuleBuilder.buildYearlyRule(interval, ymRule, endAfter);
                    } else if (endBy != null) {
                        // When weekdays are present, the rule is built from BYDAY, BYMONTH and
                        // BYSETPOS. Otherwise it is built from BYMONTHDAY and BYMONTH.
                        if (ymRule.weekdays != null && !ymRule.weekdays.isEmpty()) {
                            retVal = "FREQ=YEARLY" +
                                    IntervalFormatter.toIntervalPart(interval) +
                                    WeekStartRule.weekStartSuffix() +
                                    ByDayFormatter.toByDayPart(ymRule.weekdays) +
                                    ByMonthFormatter.toByMonthPart(ymRule.months) +
                                    BySetPosFormatter.toPart(ymRule.setPositions) +
                                    UntilFormatter.toUntilPart(endBy);
                        } else {
                            retVal = "FREQ=YEARLY" +
                                    IntervalFormatter.toIntervalPart(interval) +
                                    WeekStartRule.weekStartSuffix() +
                                    MonthDayFormatter.monthDayPart(ymRule.monthDays) +
                                    ByMonthFormatter.toByMonthPart(ymRule.months) +
                                    UntilFormatter.toUntilPart(endBy);
                        }
                    } else {
                        retVal = YearlyRuleBuilder.buildYearlyRule(interval, ymRule, 0);
                    }
                    break;
                }

                case YearlyByDay: {
                    short[] yearDates = RulePartParser.parseMonthDays(tokens, loop);

                    if (endAfter >= 0) {
                        retVal = YearlyByDayFormatter.toYearlyRuleWithCount(interval,
                                yearDates,
                                endAfter);
                    } else if (endBy != null) {
                        retVal = "FREQ=YEARLY" +
                                IntervalFormatter.toIntervalPart(interval) +
                                RuleListFormatter.yearDayPart(yearDates) +
                                UntilFormatter.toUntilPart(endBy);
                    } else {
                        retVal = YearlyByDayFormatter.toYearlyRuleWithCount(interval,
                                yearDates,
                                0);
                    }

                    break;
                }

                case YearlyByWeek: {
                    WeekRecurrence weekRule = RulePartParser.parseYearWeekRule(tokens, loop);

                    if (endAfter >= 0) {
                        retVal = WeekRuleBuilder.buildYearlyWeekRule(interval,
                                weekRule,
                                endAfter);
                    } else if (endBy != null) {
                        retVal = "FREQ=YEARLY" +
                                IntervalFormatter.toIntervalPart(interval) +
                                WeekNumberFormatter.toWeekNumberPart(weekRule.weekNumbers) +
                                WeekStartRule.weekStartSuffix() +
                                ByDayFormatter.toByDayPart(weekRule.weekdays) +
                                UntilFormatter.toUntilPart(endBy);
                    } else {
                        retVal = WeekRuleBuilder.buildYearlyWeekRule(interval, weekRule, 0);
                    }

                    break;
                }
            }
        }

        return retVal;
    }

    /**
     * SimpleDateFormat keeps mutable state, so this shared instance must not be used from several
     * threads at once.
     */
    static final DateFormat compactDateFormat =
                new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");

    /*
     * Converts an iCalendar RRULE to the compact recurrence format.
     * defaultStartDate is passed on for yearly by-month rules.
     */
    static String toCompactRule(String compactRule, String defaultStartDate) {
        String valueString;
        String rec;

        valueString = null;
        rec = compactRule;

        // A part with no "=" leaves its propNodes slot null.
        String[] parts = rec.split(";");
        PropertyEntry[] propNodes;

        if (parts != null && parts.length > 0) {
            EnumSet<RecurrencePart> nodes = EnumSet.noneOf(RecurrencePart.class);

            propNodes = new PropertyEntry[parts.length];

            for (int i = 0; i < propNodes.length; ++i) {
                int equalPos = parts[i].indexOf("=");

                if (equalPos >= 0) {
                    String name = parts[i].substring(0, equalPos);
                    String value = parts[i].substring(equalPos + 1);

                    if (name.equalsIgnoreCase("FREQ")) {
                        propNodes[i] = new PropertyEntry(RecurrencePart.Frequency, value);
                    } else if (name.equalsIgnoreCase("INTERVAL")) {
                        propNodes[i] = new PropertyEntry(RecurrencePart.Interval, value);
                    } else if (name.equalsIgnoreCase("COUNT")) {
                        propNodes[i] = new PropertyEntry(RecurrencePart.Count, value);
                    } else if (name.equalsIgnoreCase("UNTIL")) {
                        propNodes[i] = new PropertyEntry(RecurrencePart.Until, value);
                    } else if (name.equalsIgnoreCase("BYMONTH")) {
                        propNodes[i] = new PropertyEntry(RecurrencePart.ByMonth, value);
                    } else if (name.equalsIgnoreCase("BYYEARDAY")) {
                        propNodes[i] = new PropertyEntry(RecurrencePart.ByYearDay,
                                value);
                    } else if (name.equalsIgnoreCase("BYMONTHDAY")) {
                        propNodes[i] = new PropertyEntry(RecurrencePart.ByMonthDay,
                                value);
                    } else if (name.equalsIgnoreCase("BYSETPOS")) {
                        propNodes[i] = new PropertyEntry(RecurrencePart.BySetPosition,
                                value);
                    } else if (name.equalsIgnoreCase("BYDAY")) {
                        propNodes[i] = new PropertyEntry(RecurrencePart.ByDay, value);
                    } else if (name.equalsIgnoreCase("WKST")) {
                        propNodes[i] = new PropertyEntry(RecurrencePart.WeekStart,
                                value);
                    } else if (name.equalsIgnoreCase("BYWEEKNO")) {
                      	propNodes[i] = new PropertyEntry(RecurrencePart.ByWeekNo,
                                                value);
                    } else {
                        //Nop - unused element.
                    }

                    if (propNodes[i] != null) nodes.add(propNodes[i].name);
                }
            }

            //Does rule specify a frequency ?
            if (nodes.contains(RecurrencePart.Frequency)) {
                RecurrenceType rt = null;
                // Without an INTERVAL part the interval is 1. loop stays -1 when there is no COUNT
                // or it does not parse.
                int interval = 1;
                int loop = -1;
                Date endBy = null;

                //Find the frequency and end condition and the interval.
                for (int i = 0; i < propNodes.length; ++i) {
                    if (propNodes[i] != null) switch (propNodes[i].name) {
                        case Frequency: {
                            String freq = propNodes[i].value;

                            if (freq.compareTo("DAILY") == 0) {
                                rt = RecurrenceType.Daily;
                            } else if (freq.compareTo("WEEKLY") == 0) {
                                rt = RecurrenceType.Weekly;
                            } else if (freq.compareTo("MONTHLY") == 0) {
                                //Is this month by day type or month by position type ?
                                if (nodes.contains(RecurrencePart.ByMonthDay)) {
                                    rt = RecurrenceType.MonthlyByDay;
                                } else if (nodes.contains(RecurrencePart.ByDay) ||
                                        nodes.contains(RecurrencePart.BySetPosition)) {
                                    rt = RecurrenceType.MonthlyByPosition;
                                } else {
                                    rt = null;
                                }
                            } else if (freq.compareTo("YEARLY") == 0) {
                                // The checks run in the order BYMONTH, BYYEARDAY, BYWEEKNO. A
                                // yearly rule with none of these is still by-month, which is where
                                // defaultStartDate is used.
                                if (nodes.contains(RecurrencePart.ByMonth)) {
                                    rt = RecurrenceType.YearlyByMonth;
                                } else if (nodes.contains(RecurrencePart.ByYearDay)) {
                                    rt = RecurrenceType.YearlyByDay;
                                } else if (nodes.contains(RecurrencePart.ByWeekNo)) {
                                    rt = RecurrenceType.YearlyByWeek;
                                } else {
                                    rt = RecurrenceType.YearlyByMonth;
                                }
                            } else {
                                rt = null;
                            }

                            if (rt == null) {
                                return valueString;
                            }

                            break;
                        }

                        case Interval: {
                            interval = CompactPartParser.parseInterval(propNodes[i].value);
                            break;
                        }

                        case Count: {
                            Integer count = CompactPartParser.parseCount(propNodes[i].value);

                            if (count != null) {
                                loop = count;
                            } else {
                                loop = -1;
                            }

                            break;
                        }

                        case Until: {
                            endBy = CompactPartParser.parseUntil(propNodes[i].value);
                            if (endBy == null) {
                                endBy = null;
                            }

                            break;
                        }
                    }
                }

                // rt is non-null here: nodes held Frequency, and a null rt returns at once.
                switch (rt) {
                    case Daily: {
                        // COUNT wins over UNTIL when both are present. COUNT=0 also takes this
                        // branch.
                        if (loop >= 0) {
                            valueString = DailyFormatter.toCompactDaily(interval, loop);
                        } else if (endBy != null) {
                            // For example, interval 2 gives "D2" followed by the until part.
                            valueString = "D" + String.valueOf(interval) +
                                   UntilFormatter.toCompactUntil(endBy);
                        } else {
                            valueString = DailyFormatter.toCompactDaily(interval, 0);
                        }

                        break;
                    }

                    case Weekly: {
                        EnumSet<DayOfWeek> okDays = CompactPartParser.parseWeekdays(propNodes);

                        if (loop >= 0) {
                            valueString = WeeklyFormatter.toCompactWeekly(interval,
                                    okDays,
                                    loop);
                        } else if (endBy != null) {
                            valueString = "W" + String.valueOf(interval) +
                                    ByDayFormatter.toCompactByDay(okDays) +
                                    UntilFormatter.toCompactUntil(endBy);
                        } else {
                            valueString = WeeklyFormatter.toCompactWeekly(interval,
                                    okDays,
                                    0);
                        }

                        break;
                    }

                    case MonthlyByPosition: {
                        MonthPositionSpec posSpec = CompactPartParser.parseMonthPosition(propNodes);

                        if (loop >= 0) {
                            valueString = MonthlyByPositionFormatter.toCompactMonthlyWithCount(
                                        interval, posSpec, loop);
                        } else if (endBy != null) {
                            valueString = "MP" + String.valueOf(interval) +
                                BySetPosFormatter.toCompactPart(posSpec.monthDays) +
                                ByDayFormatter.toCompactByDay(posSpec.weekdayPositions) +
                                UntilFormatter.toCompactUntil(endBy);
                        } else {
                            valueString = MonthlyByPositionFormatter.toCompactMonthlyWithCount(
                                    interval, posSpec, 0);
                        }

                        break;
                    }

                    case MonthlyByDay: {
                        short[] days = CompactPartParser.parseMonthDays(propNodes);

                        if (loop >= 0) {
                            valueString = MonthlyByDayFormatter.toCompactMonthlyByDay(interval,
                                    days,
                                    loop);
                        } else if (endBy != null) {
                            valueString = "MD" + String.valueOf(interval) +
                                   MonthDayFormatter.monthDayListPart(days) +
                                   UntilFormatter.toCompactUntil(endBy);
                        } else {
                            valueString = MonthlyByDayFormatter.toCompactMonthlyByDay(
                                        interval,
                                        days,
                                        0);
                        }

                        break;
                    }

                    case YearlyByMonth: {
                        // defaultStartDate is only used for this type.
                        RecurrenceRule yrRule = CompactPartParser.parseYearMonth(propNodes, defaultStartDate);
                        if (loop >= 0) {
                            valueString = YearlyRuleBuilder.buildYearMonthRule(interval, yrRule, loop);
                        } else if (endBy != null) {
                            valueString = "YM" + String.valueOf(interval) +
                                   ByMonthFormatter.toCompactByMonth(yrRule.months) +
                                   BySetPosFormatter.toCompactPart(yrRule.setPositions) +
                                   ByDayFormatter.toCompactByDay(yrRule.weekdays) +
                                   MonthDayFormatter.monthDayListPart(yrRule.monthDays) +
                                   UntilFormatter.toCompactUntil(endBy);
                        } else {
                            valueString = YearlyRuleBuilder.buildYearMonthRule(interval, yrRule, 0);
                        }
                        break;
                    }

                    case YearlyByDay: {
                        short[] days = CompactPartParser.parseYearDays(propNodes);

                        if (loop >= 0) {
                            valueString = YearlyByDayFormatter.toCompactYearlyWithCount(
                                        interval,
                                        days,
                                        loop);
                        } else if (endBy != null) {
                            valueString = "YD" + String.valueOf(interval) +
                                   RuleListFormatter.weekNoPart(days) +
                                   UntilFormatter.toCompactUntil(endBy);
                        } else {
                            valueString = YearlyByDayFormatter.toCompactYearlyWithCount(
                                        interval,
                                        days,
                                        0);
                        }

                        break;
                    }

                    case YearlyByWeek: {
                        WeekRecurrence week = CompactPartParser.parseYearWeek(propNodes);

                        if (loop >= 0) {
                            valueString = WeekRuleBuilder.buildYearWeekRule(interval, week, loop);
                        } else if (endBy != null) {
                            valueString = "YW" + String.valueOf(interval) +
                                   WeekNumberFormatter.toCompactWeekNumber(week.weekNumbers) +
                                   ByDayFormatter.toCompactByDay(week.weekdays) +
                                   UntilFormatter.toCompactUntil(endBy);
                        } else {
                            valueString = WeekRuleBuilder.buildYearWeekRule(interval, week, 0);
                        }

                        break;
                    }
                }
            }
        }

        return valueString;
    }


}
