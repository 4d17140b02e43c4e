package net.jalnero.junos.pulse.android.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.b.c.e.o;
import com.b.c.g.b;
import com.token.core.TokenCodeInfo;
import com.token.core.TokenService;
import com.token.core.exception.TokenException;
import net.jalnero.junos.pulse.android.core.FileLogger;

/**
 * One token store for the process. Import, rename and delete failures are logged and reported
 * as null or false, so the screens only test the result.
 */
final class TokenManager {

	private static TokenManager instance = null;

	private final TokenService service;

	private TokenManager(TokenService service) {
		this.service = service;
	}

	static synchronized TokenManager getInstance(Context context) throws o {
		if (instance == null) {
			final Context appContext = context.getApplicationContext();
			instance = new TokenManager(new TokenService(appContext != null ? appContext : context));
		}
		return instance;
	}

	ArrayList<String> getTokenSerials() {
		final ArrayList<String> serials = new ArrayList<String>();
		for (b token : service.getTokens()) {
			serials.add(token.b());
		}
		return serials;
	}

	List<String> getTokenNames() {
		final List<String> names = new ArrayList<String>();
		for (b token : service.getTokens()) {
			names.add(token.a());
		}
		return names;
	}

	/**
	 * Looks the token up by serial, or else by name; null when neither matches.
	 */
	b getToken(String serialOrName) {
		return service.getToken(serialOrName);
	}

	String getTokenName(String serial) {
		final b token = service.getToken(serial);
		return token == null ? null : token.a();
	}

	TokenCodeInfo getTokenCode(String serial, String pin) {
		try {
			return service.getTokenCode(serial, pin);
		} catch (TokenException e) {
			FileLogger.error("token code failed: " + e.getMessage());
			return null;
		}
	}

	String importToken(String serial, String seed, boolean decryptSeed) {
		try {
			return service.importToken(serial, seed, decryptSeed);
		} catch (TokenException e) {
			FileLogger.error("token import failed: " + e.getMessage());
			return null;
		}
	}

	String importTokenString(String tokenString, String password) {
		try {
			return service.importTokenString(tokenString, password);
		} catch (TokenException e) {
			FileLogger.error("token import failed: " + e.getMessage());
			return null;
		}
	}

	String importTokenFile(String fileName, String password) {
		try {
			return service.importTokenFile(fileName, password);
		} catch (TokenException e) {
			FileLogger.error("token import failed: " + e.getMessage());
			return null;
		}
	}

	boolean setTokenName(String serial, String name) {
		try {
			service.setTokenName(serial, name);
			return true;
		} catch (TokenException e) {
			FileLogger.error("token rename failed: " + e.getMessage());
			return false;
		}
	}

	boolean deleteToken(String serial) {
		try {
			service.deleteToken(serial);
			return true;
		} catch (TokenException e) {
			FileLogger.error("token deletion failed: " + e.getMessage());
			return false;
		}
	}
}
