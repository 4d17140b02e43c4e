/*
 * Holds one raw-resource id, 0x7F050000, which Resources.openRawResource opens as an unprocessed
 * InputStream.
 */
package net.jalnero.junos.pulse.android;

public final class R$raw {
    public static final int alarm = 2131034112;
}
