package net.jalnero.junos.pulse.android.service;

/**
 * Result of an update check.
 */
public enum UpdateState
{
	UPDATE_AVAILABLE,
	UP_TO_DATE,
	UPDATE_ERROR,
	UPDATE_CANCELED,
}
