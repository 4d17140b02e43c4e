/*
 * Declares an empty final class with no constants, fields or methods.
 */
package net.jalnero.junos.pulse.android;

public final class AppConstants
{
}
