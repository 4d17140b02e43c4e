package com.token.core.exception;

/**
 * Stand-in for the soft-token SDK's checked exception (the SDK is outside code with no public
 * artifact). Thrown by {@link com.token.core.TokenService} when a token cannot be stored, imported
 * or read.
 */
public class TokenException extends Exception {

	private static final long serialVersionUID = 1L;

	public TokenException(String message) {
		super(message);
	}

	public TokenException(String message, Throwable cause) {
		super(message, cause);
	}
}
