package com.b.c.e;

import com.token.core.exception.TokenException;

/**
 * Stand-in for the soft-token SDK's exception under its obfuscated name (the SDK is outside code
 * with no public artifact). The code catches it in one place and {@link TokenException} in
 * another for the same failure, so this one extends that one: it is what the token store throws
 * when it cannot be opened.
 */
public class o extends TokenException {

	private static final long serialVersionUID = 1L;

	public o(String message, Throwable cause) {
		super(message, cause);
	}
}
