/*
 * Declares an empty package-private class with no fields or methods.
 */
package net.jalnero.junos.pulse.android.urlfilter;

final class Placeholder
{

}
