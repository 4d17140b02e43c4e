package com.token.core.model;

/**
 * Stand-in for the soft-token SDK's token record (the SDK is outside code with no public
 * artifact): the serial number and the display name of one stored token. The seed stays inside
 * {@link com.token.core.TokenService}.
 */
public class SecurIdToken {

	private final String serialNumber;
	private final String name;

	protected SecurIdToken(String serialNumber, String name) {
		this.serialNumber = serialNumber;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getSerialNumber() {
		return serialNumber;
	}
}
