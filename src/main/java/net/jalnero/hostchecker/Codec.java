package net.jalnero.hostchecker;

import android.util.Base64;

/** Base64 coding of the TNC messages exchanged with tnchcupdate.cgi.
 */
public final class Codec
{
	/** @return	The Base64 text of the given bytes, on one line. */
	public static String encode(byte[] data)
	{
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/** @return	The bytes of the given Base64 text. */
	public static byte[] decode(String text)
	{
		return Base64.decode(text, Base64.DEFAULT);
	}
}
