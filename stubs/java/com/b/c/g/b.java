package com.b.c.g;

import com.token.core.model.SecurIdToken;

/**
 * Stand-in for the soft-token SDK's token record under its obfuscated name (the SDK is outside
 * code with no public artifact). The code uses it and {@link SecurIdToken} for the same token, so
 * this one extends that one: a() is the token's name, b() its serial number.
 */
public class b extends SecurIdToken {

	public b(String serialNumber, String name) {
		super(serialNumber, name);
	}

	public String a() {
		return getName();
	}

	public String b() {
		return getSerialNumber();
	}
}
