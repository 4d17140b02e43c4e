/*
 * Stand-in for org.b.a.a_2, the checked exception of the obfuscated host-check TNC client engine
 * (outside code, not on Maven Central). The "_2" name is kept as the decompiled callers use it.
 */
package org.b.a;

/** Failure of the TNC client engine. */
public class a_2 extends Exception {
	public a_2(String message) {
		super(message);
	}
}
