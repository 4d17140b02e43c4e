/*
 * Holds the single dimension id, 0x7F090000, which Resources.getDimension or getDimensionPixelSize
 * converts to a size for the current screen density.
 */
package net.jalnero.junos.pulse.android;

public final class R$dimen {
    public static final int layout_xlarge_width = 2131296256;
}
