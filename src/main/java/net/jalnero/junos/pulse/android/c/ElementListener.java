package net.jalnero.junos.pulse.android.c;

/**
 * A simple XML element listener interface.
 */
interface ElementListener
{
    /**
     * Called each time an element name-value pair is parsed.
     * 
     * @param name The element name
     * @param value The element value
     */
    public void onElement(String name, String value);
}
