package net.jalnero.junos.pulse.android.core;

public enum AttributeMode
{
    /**
     * Declaration order fixes ordinal(): RAW_ATTRIBUTE_VALUES is 0 and RESOLVE_ATTRIBUTE_VALUES is
     * 1.
     */
    RAW_ATTRIBUTE_VALUES,
    RESOLVE_ATTRIBUTE_VALUES
}
