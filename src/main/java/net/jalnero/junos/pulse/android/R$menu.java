/*
 * Holds two menu ids, 0x7F0D0000 and 0x7F0D0001, which MenuInflater.inflate turns into menu items.
 */
package net.jalnero.junos.pulse.android;

public final class R$menu {
    public static final int home_menu = 2131558400;
    public static final int profile_context_menu = 2131558401;
}
