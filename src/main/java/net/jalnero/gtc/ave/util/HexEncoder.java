package net.jalnero.gtc.ave.util;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;
import net.jalnero.gtc.ave.log.ScanLog;

public final class HexEncoder {
	// Hex characters.
	private static final String hexDigits = "0123456789ABCDEF";
	
	/**
	 * 0..9 give '0'..'9' and 10..15 give 'a'..'f', lowercase unlike hexDigits; other values are
	 * not checked.
	 */
	private static char nibbleToChar(int n) {
		if (n >= 0 && n <= 9) {
			return (char)(n+48);
		}
		
		return (char)((n-10) + 97);
	}
	
	// Creates 16-element, Hex key.
	public static String randomHexKey() {
		Random ran = new SecureRandom();
		char[] theKey = theKey = new char[16];
		for (int i=0; i < theKey.length; i++) {
			// Select a random Hex digit and add it to hex key.
			theKey[i] = hexDigits.charAt(ran.nextInt(16));
		}
		return new String(theKey);
	}
		
	// Two hex digits for one byte.
	private static String byteToHex (byte b) {
		// Masking before the shift keeps sign extension out: byte -1 gives "FF".
		char[] hexDigit = new char[]
		{
			hexDigits.charAt((b & 0xf0) >> 4), 
			hexDigits.charAt(b & 0x0f)
		};
		return new String (hexDigit);
	}
	



	/**
	 * Replaces every occurrence of pattern.
	 * 
	 * @param orig          -- original string
	 * @param pattern       -- XML escape pattern
	 * @param replacement   -- XML replacement pattern
	 * @return              -- orig with substitutions
	 */
	private static String replaceAll(String orig, String pattern, String replacement) {
		// Every search restarts at index 0, so pattern must be non-empty and replacement must not
		// contain it, or the loop never ends.
		StringBuffer workBuf = new StringBuffer(orig);
		int fromIndex = 0;
		while (fromIndex != -1) {
			fromIndex = workBuf.indexOf(pattern, 0);
			if (fromIndex != -1) {
				workBuf.replace(fromIndex, fromIndex + pattern.length(), replacement);
			}
		}
		return workBuf.toString();
	}

	/**
	 * Replaces each pattern with its paired replacement; returns orig
	 * unchanged if the arrays differ in length.
	 * @param orig             -- the original string
	 * @param patterns         -- array of search targets
	 * @param replacements     -- array of replacements
	 * @return                 -- the replaced string
	 */
	private static String replaceAllPairs(final String orig, final String[] patterns, final String[] replacements) {
		// Pairs apply in array order, each on the previous output, so a later pattern can match
		// text an earlier replacement inserted.
		if (patterns.length == replacements.length) {
		
			StringBuffer workBuf = new StringBuffer(orig);
			for (int i=0; i < patterns.length; i++) {
				int fromIndex = 0;
				while (fromIndex != -1) {
					fromIndex = workBuf.indexOf(patterns[i], 0);
					if (fromIndex != -1) {
						workBuf.replace(fromIndex, fromIndex + patterns[i].length(), replacements[i]);
					}
				}
			}
			return workBuf.toString();
		}
		return orig;
	}
	
	/**
	 * Inefficient StringBuffer replacer.
	 * 
	 */
	@SuppressWarnings("unused")
	private static String unescapeXml(StringBuffer workBuf) {
		// workBuf is changed in place as well as returned. "&amp;" goes first, so "&amp;lt;" ends
		// up as "<".
		String[] escapePatterns      = new String[] { "&amp;", "&lt;", "&gt;", "&quot;", "&apos;" };
		String[] unescapePatterns    = new String[] {   "&",   "<",    ">",    "\"",     "\'"     };
		
		for (int i=0; i < escapePatterns.length; i++) {
			int fromIndex = 0;
			while (fromIndex != -1) {
				fromIndex = workBuf.indexOf(escapePatterns[i], 0);
				if (fromIndex != -1) {
					workBuf.replace(fromIndex, fromIndex + escapePatterns[i].length(), unescapePatterns[i]);
				}
			}
		}
		return workBuf.toString();
	}
	
	/**
	 * Convert array of bytes into string of hex digits
	 * 
	 * @param buf     -- working array of bytes.
	 * @return        -- hex digit string
	 */
	public static String toHex(byte[] buf) {
		if (buf != null) {
			StringBuilder strbuf = new StringBuilder(buf.length * 2);
			for (byte b : buf) {
				strbuf.append(hexDigits.charAt((b & 0xf0) >> 4)).append(hexDigits.charAt(b & 0x0f));
			}
			return strbuf.toString();		
		}
		return null;
	}
	/**
	 * Convert array of bytes into string of hex digits
	 * 
	 * @param buf          -- working array of bytes
	 * @param bufSegSize   -- number of bytes to convert
	 * @return             -- their hex digit string
	 */
	private static String toHexLength(byte[] buf, int bufSegSize) {
		// Converts buf[0..bufSegSize); returns null when bufSegSize exceeds buf.length.
		if (buf != null && bufSegSize <= buf.length) {
			StringBuilder strbuf = new StringBuilder(bufSegSize*2);
			for (int i=0; i < bufSegSize; i++) {
				strbuf.append(hexDigits.charAt((buf[i] & 0xf0) >> 4)).append(hexDigits.charAt(buf[i] & 0x0f));
			}
			return strbuf.toString();		
		}
		return null;
	}
	
	/**
	 * Either case parses, so "cafe" and "CAFE" both give {0xCA, 0xFE}. Odd length is logged and
	 * yields null.
	 */
	public static byte[] fromHex(String s) {
		int charCounter;
		byte[] byteArray = null;

		try {
			charCounter = s.length();

			// error - odd-length string
			if (charCounter % 2 > 0) {
				// Thrown only to reach the catch below, so the caller gets null rather than an
				// exception.
				throw new IOException("String " + s + " should have even number of characters");
			}

			byteArray = new byte[charCounter/2];
			for (int i = 0; i < charCounter; i+=2) {
				byteArray[i/2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i+1), 16));
			}

		} catch (IOException iox) {
			ScanLog.logError("An IOException occurred in hexStringToByteArray method: " + iox.getMessage());
		}
		
		return (byteArray);
	}
	
	@SuppressWarnings("unused")
	private static String stringToHex(String s) {
	      // Digits are not padded: 'A' gives "41" but '\n' gives "a", so the output cannot be
	      // split back into chars.
	      StringBuffer sb = new StringBuffer();
	      //convert each char to
	      //hex and concatenate
	      for (int i=0;i<s.length();i++) {
	         sb.append(Integer.toHexString((int)s.charAt(i)));
	      }
	  	  return sb.toString();
	}
	
	@SuppressWarnings("unused")
	private static String toPaddedHexKey(String keyPhrase) {
		// convert passwd to hex
		String new_passwd ;
		String password = keyPhrase;
		
		int len = password.length();

		Random r = new Random();
		int constant = r.nextInt(len);
	
		String hexString=stringToHex( password);

		String toEncrypt = hexString.substring(constant) + hexString.substring(0, constant);

		if (toEncrypt.length() < 17) {
			char[] pad = new char[17-toEncrypt.length()];
			Arrays.fill(pad, '0');
			toEncrypt = toEncrypt + new String(pad);
		}
		new_passwd = toEncrypt.substring(0, 16);
		
		return new_passwd;
	}
	
	@SuppressWarnings("unused")
	private static boolean isInteger(String str){
		// True for anything Integer.parseInt accepts, including a leading sign; out-of-range
		// values give false.
		boolean isValidInteger = false;
		try
		{
			 Integer.parseInt(str);

		   // s successfully parsed as an integer!
		   isValidInteger = true;
		}
		catch (NumberFormatException nfe)
		{
		   // s is not an integer
			isValidInteger = false;
		}
		return isValidInteger;
	}
}
