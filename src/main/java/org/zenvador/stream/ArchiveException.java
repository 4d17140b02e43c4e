/*
 * A checked exception for archive errors; the two-argument constructor records the given exception
 * as its cause.
 */
package org.zenvador.stream;

public final class ArchiveException extends Exception {
	
	private static final long serialVersionUID = 2772690708123267100L;

	public ArchiveException(final String message) {
		super(message);
	}

	public ArchiveException(final String message, final Exception cause) {
		super(message);
		initCause(cause);
	}
}
