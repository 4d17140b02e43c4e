package net.jalnero.junos.pulse.android.service;

/**
 * Result of a download.
 */
public enum GetStatus
{
	GET_SUCCESS,
	GET_ERROR,
	GET_CANCELED,
}
