/*
 * Stand-in for org.b.a.a.c of the obfuscated host-check TNC client engine (outside code, not on
 * Maven Central): a task that the host checker's Scheduler runs at its time.
 */
package org.b.a.a;

/** A scheduled task of the TNC client engine. */
public interface c {
	/** Runs the task. */
	void a();
}
