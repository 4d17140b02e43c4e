package net.jalnero.junos.pulse.android.core;

//enum indicating the various levels of recognized security
//either secure or unsecure, kUnknown if neither level
public enum SecurityLevel
{
    /**
     * Default value when neither secure nor unsecure applies.
     */
    kUnknown,
    kSecure,
    kUnsecure
}
