package com.token.core;

/**
 * Stand-in for the soft-token SDK's code result (the SDK is outside code with no public
 * artifact): the current code and the whole seconds left before the next one.
 */
public class TokenCodeInfo {

	private final String code;
	private final int secondsRemaining;

	TokenCodeInfo(String code, int secondsRemaining) {
		this.code = code;
		this.secondsRemaining = secondsRemaining;
	}

	public String getCode() {
		return code;
	}

	public int getSecondsRemaining() {
		return secondsRemaining;
	}
}
