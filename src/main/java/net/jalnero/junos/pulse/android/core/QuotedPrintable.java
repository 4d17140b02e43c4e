package net.jalnero.junos.pulse.android.core;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.BitSet;

/**
 * A quoted printable encoder/decoder
 * 
 */
public final class QuotedPrintable {

	private final static byte TAB = 9;
	private final static byte SPACE = 32;
	private final static byte ESCAPE = '=';
	/**
	 * Safe bytes are printable ASCII 33 to 126 except '=', plus tab and space. Every other byte is
	 * written as =XX.
	 */
	private final static BitSet safeChars = new BitSet(256);
	static {
		for (int i = 33; i <= 126; ++i) {
			if (i != ESCAPE) {
				safeChars.set(i);
			}
		}
		safeChars.set(TAB);
		safeChars.set(SPACE);
	}

	/**
	 * Encode the specified string
	 * 
	 * @param str
	 *            a String to be encoded
	 * @return an encoded string
	 */
	public final static String encode(final String str) {
		if (str == null) {
			return null;
		}
		byte[] bytes = str.getBytes();
		ByteArrayOutputStream envelope = new ByteArrayOutputStream();
		for (int i = 0; i < bytes.length; ++i) {
			int b = bytes[i];
			// Java bytes are signed, so adding 256 maps -128..-1 to 128..255 for the BitSet lookup
			// and the hex output. For example, 0xC3 reads as -61, becomes 195 and is written
			// "=C3".
			if (b < 0) {
				b = 256 + b;
			}
			if (safeChars.get(b)) {
				envelope.write(b);
			} else {
				char hex1;
				char hex2;
				hex1 = Character.toUpperCase(Character.forDigit(
						(b >> 4) & 0xF, 16));
				hex2 = Character.toUpperCase(Character.forDigit(
						b & 0xF, 16));
				envelope.write(ESCAPE);
				envelope.write(hex1);
				envelope.write(hex2);
			}
		}
		return new String(envelope.toString());
	}

	/**
	 * Decode the specified string
	 * 
	 * @param str
	 *            an encoded string
	 * @return a decoded string
	 */
	public final static String decode(String str) {
		// Null or empty input is returned unchanged.
		if (!TextUtils.isEmpty(str)) {
			//replace the xml escape charaters.
			str = unescapeXml(str);
			byte[] bytes = str.getBytes();
			ByteArrayOutputStream envelope = new ByteArrayOutputStream();
			int i = 0;
			try {
				for (i = 0; i < bytes.length; i++) {
					// An '=' needs two more bytes after it; in the last two positions it is copied
					// literally. If either following byte is not a hex digit, all three bytes are
					// dropped, for example "=\r\n".
					if (bytes[i] == ESCAPE && (i + 2) < bytes.length) {
						int u = Character.digit((char) bytes[++i], 16);
						int l = Character.digit((char) bytes[++i], 16);
						if (u != -1 && l != -1) {
							envelope.write((char) ((u << 4) + l));
						}
					} else {
						envelope.write(bytes[i]);
					}
				}
				// If an exception occurs, the XML-unescaped input is returned instead.
				str = new String(envelope.toByteArray());
			} catch (Exception e) {
				Log.d("SecurityShield","Exception in decode String"+e);
			}
		}
		return str;
	}

	/**
	 * replace the xml escape charaters with their conventional character
	 * representation.
	 * 
	 * @param str
	 *            the parameter to be xml unescaped.
	 * @return the unescaped string.
	 */
	public static String unescapeXml(String str) {
		if (!TextUtils.isEmpty(str)) {
			str = str.replace("&amp;", "&");
			str = str.replace("&quot;", "\"");
			str = str.replace("\\;", ";");
			str = str.replace("&lt;", "<");
			str = str.replace("&gt;", ">");
		}
		return str;
	}
}
