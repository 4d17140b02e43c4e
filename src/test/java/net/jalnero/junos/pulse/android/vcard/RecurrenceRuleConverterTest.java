package net.jalnero.junos.pulse.android.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The recurrence rules of a backup: vCalendar 1.0 (compact) to iCalendar and back. */
public class RecurrenceRuleConverterTest {
    private static final String[][] RULES = {
        { "D2 #10", "FREQ=DAILY;INTERVAL=2;COUNT=10" },
        { "W1 MO TU #0", "FREQ=WEEKLY;INTERVAL=1;WKST=SU;BYDAY=MO,TU" },
        { "W1 MO 20121231T000000Z", "FREQ=WEEKLY;INTERVAL=1;WKST=SU;BYDAY=MO;UNTIL=20121231T000000Z" },
        { "MP1 1+ MO #3", "FREQ=MONTHLY;INTERVAL=1;BYSETPOS=1;WKST=SU;BYDAY=MO;COUNT=3" },
        { "MD1 1 15 #0", "FREQ=MONTHLY;INTERVAL=1;BYMONTHDAY=1,15" },
        { "YM1 6 #0", "FREQ=YEARLY;INTERVAL=1;WKST=SU;BYMONTH=6" },
        { "YD1 100 #0", "FREQ=YEARLY;INTERVAL=1;BYYEARDAY=100" },
        { "YW1 20 #0", "FREQ=YEARLY;INTERVAL=1;BYWEEKNO=20;WKST=SU" },
    };

    @Test
    public void eachTypeConvertsBothWays() {
        for (String[] rule : RULES) {
            assertEquals(rule[1], RecurrenceRuleConverter.toIcalRule(rule[0]));
            assertEquals(rule[0], RecurrenceRuleConverter.toCompactRule(rule[1], "20120101T000000Z"));
        }
    }

    @Test
    public void unknownOrBrokenRulesGiveNoRule() {
        assertNull(RecurrenceRuleConverter.toIcalRule("X1 #2"));
        assertNull(RecurrenceRuleConverter.toIcalRule(""));
        assertNull(RecurrenceRuleConverter.toIcalRule("D1 MO"));
        assertNull(RecurrenceRuleConverter.toCompactRule("INTERVAL=2", null));
        assertNull(RecurrenceRuleConverter.toCompactRule("FREQ=HOURLY", null));
        // parts without a value or of unknown names are passed over
        assertEquals("W1 MO #0", RecurrenceRuleConverter.toCompactRule("FREQ=WEEKLY;X;FOO=1;BYDAY=MO", null));
    }
}
