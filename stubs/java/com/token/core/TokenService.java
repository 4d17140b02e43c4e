package com.token.core;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.b.c.e.o;
import com.b.c.g.b;
import com.token.core.exception.TokenException;

/**
 * Stand-in for the soft-token SDK's token store and code generator (the SDK is outside code with
 * no public artifact). It reproduces no proprietary algorithm; everything below is a plain layout
 * of its own, using standard algorithms.
 *
 * <p>Storage: the tokens (serial, name, seed) live in the app's private file
 * {@value #STORE_FILE} (Context.openFileOutput, MODE_PRIVATE), a JSON array in import order of
 * objects {"serial", "name", "seed"}; the seed is kept as hex of the key bytes.
 *
 * <p>Codes: time-based one-time passwords of RFC 6238 (HMAC-SHA1 as in RFC 4226, a 60-second
 * step counted from the Unix epoch, 8 digits), keyed with the token's seed bytes. With a PIN
 * (decimal digits, at most 8), each PIN digit is added modulo 10 to the code digit in the same
 * place counted from the right (PIN-pad style); a null or empty PIN leaves the code as it is.
 *
 * <p>Serial numbers are 1 to 12 decimal digits, stored left-padded with zeros to 12 digits.
 * A token imported under a serial already stored replaces the stored one. A token imported
 * without a name is named by its serial.
 *
 * <p>Imports:
 * <ul>
 * <li>serial + seed: the seed is hexadecimal, at least 16 bytes (32 hex digits). With
 * encryptedSeed set, the hex is the AES/ECB/PKCS5Padding encryption of the seed under the
 * first 16 bytes of the SHA-256 of the 12-digit serial.</li>
 * <li>81-digit string: digits 1-12 the serial, digits 13-80 the seed (its 68 ASCII digits are
 * the key bytes), digit 81 the Luhn check digit over digits 1-80. The layout carries no
 * password, so a password given with it is not used.</li>
 * <li>.sdtid file: plain XML, {@code <TokenFile><Token><SerialNumber>...</SerialNumber>
 * <Name>...</Name><Seed>hex</Seed><PasswordHash>...</PasswordHash></Token></TokenFile>}.
 * Name and PasswordHash are optional; PasswordHash is the hex SHA-256 of the file password
 * and, when present, the password given must match it. The first Token element is imported.
 * A relative path is taken inside the app's files directory.</li>
 * </ul>
 */
public class TokenService {

	private static final String STORE_FILE = "softtokens.json";
	private static final int STEP_SECONDS = 60;
	private static final int DIGITS = 8;
	private static final int SERIAL_DIGITS = 12;
	private static final int MIN_SEED_BYTES = 16;

	private final Context context;
	/** Each entry: serial, name, seed hex. */
	private final List<String[]> tokens = new ArrayList<String[]>();

	/**
	 * Opens the store of the given context's application.
	 *
	 * @throws o when the store file exists but cannot be read
	 */
	public TokenService(Context context) throws o {
		this.context = context;
		final File storeFile = context.getFileStreamPath(STORE_FILE);
		if (storeFile.exists()) {
			try {
				final JSONArray array = new JSONArray(new String(Files.readAllBytes(storeFile.toPath()), StandardCharsets.UTF_8));
				for (int i = 0; i < array.length(); i++) {
					final JSONObject entry = array.getJSONObject(i);
					tokens.add(new String[] { entry.getString("serial"), entry.getString("name"), entry.getString("seed") });
				}
			} catch (IOException e) {
				throw new o("Cannot read the token store", e);
			} catch (JSONException e) {
				throw new o("Cannot read the token store", e);
			}
		}
	}

	/** The stored tokens in import order. */
	public synchronized List<b> getTokens() {
		final List<b> result = new ArrayList<b>();
		for (String[] entry : tokens) {
			result.add(new b(entry[0], entry[1]));
		}
		return result;
	}

	/** The token with this serial, else the first with this name, else null. */
	public synchronized b getToken(String serialOrName) {
		String[] entry = find(serialOrName);
		if (entry == null) {
			for (String[] candidate : tokens) {
				if (candidate[1].equals(serialOrName)) {
					entry = candidate;
					break;
				}
			}
		}
		return entry == null ? null : new b(entry[0], entry[1]);
	}

	/** Imports a token from its serial and hex seed; returns the stored serial. */
	public String importToken(String serial, String seedHex, boolean encryptedSeed) throws TokenException {
		final String storedSerial = normalizeSerial(serial);
		byte[] seed = fromHex(seedHex);
		if (encryptedSeed) {
			try {
				final byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(storedSerial.getBytes(StandardCharsets.US_ASCII)), 16);
				final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
				seed = cipher.doFinal(seed);
			} catch (GeneralSecurityException e) {
				throw new TokenException("Cannot decrypt the seed", e);
			}
		}
		store(storedSerial, null, seed);
		return storedSerial;
	}

	/** Imports a token from an 81-digit string; returns the stored serial. */
	public String importTokenString(String digits, String password) throws TokenException {
		if (digits == null || digits.length() != 81 || !isDigits(digits)) {
			throw new TokenException("A token string is 81 decimal digits");
		}
		if (luhnCheckDigit(digits.substring(0, 80)) != digits.charAt(80) - '0') {
			throw new TokenException("Token string check digit does not match");
		}
		final String serial = normalizeSerial(digits.substring(0, SERIAL_DIGITS));
		store(serial, null, digits.substring(SERIAL_DIGITS, 80).getBytes(StandardCharsets.US_ASCII));
		return serial;
	}

	/** Imports the first token of a .sdtid file; returns the stored serial. */
	public String importTokenFile(String path, String password) throws TokenException {
		File file = new File(path);
		if (!file.isAbsolute()) {
			file = new File(context.getFilesDir(), path);
		}
		final Element token;
		try {
			final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			final NodeList tokenElements = document.getElementsByTagName("Token");
			if (tokenElements.getLength() == 0) {
				throw new TokenException("No token in " + file);
			}
			token = (Element) tokenElements.item(0);
		} catch (TokenException e) {
			throw e;
		} catch (Exception e) {
			throw new TokenException("Cannot read token file " + file, e);
		}
		final String passwordHash = childText(token, "PasswordHash");
		if (passwordHash != null) {
			final String given = HexFormat.of().formatHex(sha256((password == null ? "" : password).getBytes(StandardCharsets.UTF_8)));
			if (!given.equalsIgnoreCase(passwordHash)) {
				throw new TokenException("Wrong token file password");
			}
		}
		final String serial = normalizeSerial(childText(token, "SerialNumber"));
		final String seedHex = childText(token, "Seed");
		if (seedHex == null) {
			throw new TokenException("Token file has no seed");
		}
		store(serial, childText(token, "Name"), fromHex(seedHex));
		return serial;
	}

	/** Renames the token with this serial. */
	public synchronized void setTokenName(String serial, String name) throws TokenException {
		final String[] entry = find(serial);
		if (entry == null) {
			throw new TokenException("No token " + serial);
		}
		if (name == null || name.trim().length() == 0) {
			throw new TokenException("A token name cannot be empty");
		}
		final String oldName = entry[1];
		entry[1] = name.trim();
		try {
			save();
		} catch (TokenException e) {
			entry[1] = oldName;
			throw e;
		}
	}

	/** Deletes the token with this serial. */
	public synchronized void deleteToken(String serial) throws TokenException {
		final String[] entry = find(serial);
		if (entry == null) {
			throw new TokenException("No token " + serial);
		}
		final int index = tokens.indexOf(entry);
		tokens.remove(index);
		try {
			save();
		} catch (TokenException e) {
			tokens.add(index, entry);
			throw e;
		}
	}

	/** The current code of the token with this serial, combined with the PIN if one is given. */
	public TokenCodeInfo getTokenCode(String serial, String pin) throws TokenException {
		final String[] entry;
		synchronized (this) {
			entry = find(serial);
		}
		if (entry == null) {
			throw new TokenException("No token " + serial);
		}
		final long nowSeconds = System.currentTimeMillis() / 1000L;
		final long counter = nowSeconds / STEP_SECONDS;
		final byte[] hash;
		try {
			final Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(fromHex(entry[2]), "HmacSHA1"));
			hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
		} catch (GeneralSecurityException e) {
			throw new TokenException("Cannot compute the token code", e);
		}
		// RFC 4226 dynamic truncation
		final int offset = hash[hash.length - 1] & 0x0f;
		final int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
		final char[] code = String.format("%08d", binary % 100000000).toCharArray();
		if (pin != null && pin.length() > 0) {
			if (pin.length() > DIGITS || !isDigits(pin)) {
				throw new TokenException("A PIN is at most " + DIGITS + " decimal digits");
			}
			for (int i = 0; i < pin.length(); i++) {
				final int place = DIGITS - 1 - i;
				final int pinDigit = pin.charAt(pin.length() - 1 - i) - '0';
				code[place] = (char) ('0' + (code[place] - '0' + pinDigit) % 10);
			}
		}
		return new TokenCodeInfo(new String(code), STEP_SECONDS - (int) (nowSeconds % STEP_SECONDS));
	}

	private synchronized void store(String serial, String name, byte[] seed) throws TokenException {
		if (seed.length < MIN_SEED_BYTES) {
			throw new TokenException("A seed is at least " + MIN_SEED_BYTES + " bytes");
		}
		final String[] entry = new String[] { serial, (name == null || name.trim().length() == 0) ? serial : name.trim(), HexFormat.of().formatHex(seed) };
		final String[] old = find(serial);
		final int index = old == null ? tokens.size() : tokens.indexOf(old);
		if (old != null) {
			tokens.set(index, entry);
		} else {
			tokens.add(entry);
		}
		try {
			save();
		} catch (TokenException e) {
			if (old != null) {
				tokens.set(index, old);
			} else {
				tokens.remove(index);
			}
			throw e;
		}
	}

	private void save() throws TokenException {
		final JSONArray array = new JSONArray();
		try {
			for (String[] entry : tokens) {
				final JSONObject object = new JSONObject();
				object.put("serial", entry[0]);
				object.put("name", entry[1]);
				object.put("seed", entry[2]);
				array.put(object);
			}
			final FileOutputStream out = context.openFileOutput(STORE_FILE, Context.MODE_PRIVATE);
			try {
				out.write(array.toString().getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
		} catch (JSONException e) {
			throw new TokenException("Cannot write the token store", e);
		} catch (IOException e) {
			throw new TokenException("Cannot write the token store", e);
		}
	}

	private String[] find(String serial) {
		for (String[] entry : tokens) {
			if (entry[0].equals(serial)) {
				return entry;
			}
		}
		return null;
	}

	private static String normalizeSerial(String serial) throws TokenException {
		final String trimmed = serial == null ? "" : serial.trim();
		if (trimmed.length() == 0 || trimmed.length() > SERIAL_DIGITS || !isDigits(trimmed)) {
			throw new TokenException("A serial number is 1 to " + SERIAL_DIGITS + " decimal digits");
		}
		final StringBuilder padded = new StringBuilder();
		for (int i = trimmed.length(); i < SERIAL_DIGITS; i++) {
			padded.append('0');
		}
		return padded.append(trimmed).toString();
	}

	private static boolean isDigits(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) < '0' || text.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}

	/** The digit that makes the Luhn sum of digits followed by it a multiple of 10. */
	private static int luhnCheckDigit(String digits) {
		int sum = 0;
		boolean twice = true;
		for (int i = digits.length() - 1; i >= 0; i--) {
			int d = digits.charAt(i) - '0';
			if (twice) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
			twice = !twice;
		}
		return (10 - sum % 10) % 10;
	}

	private static String childText(Element parent, String tag) {
		final NodeList nodes = parent.getElementsByTagName(tag);
		if (nodes.getLength() == 0) {
			return null;
		}
		final String text = nodes.item(0).getTextContent().trim();
		return text.length() == 0 ? null : text;
	}

	private static byte[] fromHex(String hex) throws TokenException {
		final String text = hex == null ? "" : hex.trim();
		if (text.length() % 2 != 0) {
			throw new TokenException("A seed is an even number of hex digits");
		}
		final byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			final int high = Character.digit(text.charAt(2 * i), 16);
			final int low = Character.digit(text.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new TokenException("A seed is hexadecimal");
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}

	private static byte[] sha256(byte[] data) throws TokenException {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (GeneralSecurityException e) {
			throw new TokenException("SHA-256 not available", e);
		}
	}
}
