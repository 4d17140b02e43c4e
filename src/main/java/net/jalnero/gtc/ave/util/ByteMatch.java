package net.jalnero.gtc.ave.util;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ByteMatch {
	/**
	 * Shared read buffer.
	 */
	private static byte[] buffer = new byte[1<<18]; // 256k
	
	/**
	 * copy from input archive to output file.
	 */
	public static final void copyToFile(InputStream is, String toName) throws IOException {
		// The input stream is left open; the caller owns it.
		FileOutputStream fos = new FileOutputStream(toName);
		try {
			int bytesWritten = 0;
			while ( (bytesWritten = is.read(buffer)) != -1) {
				fos.write(buffer, 0, bytesWritten);
			}
		} finally {
			fos.close();
		}
	}

	public static final boolean startsWith(byte[] input, byte[] marker) {
		return matchesAt(input, marker, 0, marker.length);
	}

	/**
	 * Does search string exactly match (begin, end)?
	 * @param data    -- bytes to search
	 * @param marker  -- pattern expected at data[start..end)
	 * @param start
	 * @param end
	 * @return        -- true if every byte in the range matches
	 */
	public static final boolean matchesAt(byte[] data, byte[] marker, int start, int end) {
		// Needs end <= data.length and end - start <= marker.length; an empty range returns true.
		boolean match = true;

		for (int i=start; i < end; i++) {
			if (data[i] != marker[i-start]) {
				match = false;
				break;
			}
		}

		return match;
	}

	public static final byte[] readAll(InputStream is) throws IOException {
		byte[] extractedBytes;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int totalWritten = 0;
		
		// Stops at the first read returning 0 or -1. The cap is checked after appending, so up to
		// one buffer past 5,242,880 bytes is read before the throw.
		while (true) { 
			int bytesWritten = is.read(buffer);
			if (bytesWritten <= 0) break;
			
			totalWritten += bytesWritten;
			baos.write(buffer, 0, bytesWritten);

			if (totalWritten > 5*(1<<20)) // 5meg
				throw new IOException("Archive is to large to unpack into memory");
		}
		extractedBytes = baos.toByteArray();
		baos.close();
		return extractedBytes;
	}
	
	/**
	 * Checks for a pattern starting at offset 5.
	 * 
	 * @param data     -- array of bytes
	 * @param pattern  -- bytes expected at offset 5
	 * @return         -- true/false match of pattern at offset 5
	 */
	public static final boolean matchesAtOffset5(byte[] data, byte[] pattern) {
		// data must hold at least 5 + pattern.length bytes.
		return matchesAt(data, pattern, 5, 5 + pattern.length);
	}
}
