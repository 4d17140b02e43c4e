package net.jalnero.junos.pulse.android.core;

/**
 * The enum UpdateStatus.
 */
public enum UpdateStatus {
	/** Update never performed. */
	NEVER_RUN,
	/**
	 * Declaration order fixes the ordinals; reordering changes ordinal-based comparisons.
	 */
	UP_TO_DATE,
	OUT_OF_DATE,
	OVERDUE,
}
