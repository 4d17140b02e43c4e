/*
 * Holds one compiled-XML resource id, 0x7F040000, which Resources.getXml opens as an
 * XmlResourceParser.
 */
package net.jalnero.junos.pulse.android;

public final class R$xml {
    public static final int enterprise_device_admin = 2130968576;
}
