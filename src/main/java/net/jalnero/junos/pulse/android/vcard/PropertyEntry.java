package net.jalnero.junos.pulse.android.vcard;

/**
 * One NAME=VALUE part of an RRULE.
 */
final class PropertyEntry {
    public final RecurrencePart name;
    public final String value;

    PropertyEntry(RecurrencePart name, String value) {
        this.name = name;
        this.value = value;
    }
}
