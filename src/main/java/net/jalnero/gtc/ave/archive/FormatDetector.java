package net.jalnero.gtc.ave.archive;

import java.util.Vector;
import net.jalnero.gtc.ave.util.ByteMatch;
import net.jalnero.gtc.ave.util.HexEncoder;

public final class FormatDetector {
	// Format codes returned by detectFormat.
	private static int formatNone      = 0;
	private static int formatZip       = 1;
	private static int formatZipVariant   = 2;

	private static int formatGzip      = 4;
	private static int formatRar       = 5;
	private static int formatCab       = 6;

	// Magic numbers to identify an archive.
	private static final String gzipMagicHex          = "1f8b";

	private static final String zipMagicHex           = "504b0304";
	private static final String zipVariantMagicHex    = "0001";
	private static final String rarMagicHex           = "526172211a0700";
	private static final String cabMagicHex           = "4d534346";

	/**
	 * Decoded once at class load; each hex string needs even length, or fromHex returns null and
	 * the static block below fails.
	 */
	private static final byte[] gzipMagic   = HexEncoder.fromHex(gzipMagicHex);

	private static final byte[] zipMagic          = HexEncoder.fromHex(zipMagicHex);
	private static final byte[] zipVariantMagic   = HexEncoder.fromHex(zipVariantMagicHex);

	private static final byte[] rarMagic     = HexEncoder.fromHex(rarMagicHex);
	private static final byte[] cabMagic     = HexEncoder.fromHex(cabMagicHex);

	/**
	 * First bytes of the known magic numbers, for a quick pre-check.
	 */
	private static Vector magicFirstBytes = new Vector(5, 1);
	static {
		magicFirstBytes.add( Byte.valueOf(gzipMagic[0]) );
		magicFirstBytes.add( Byte.valueOf(zipMagic[0]) );

		magicFirstBytes.add( Byte.valueOf(rarMagic[0]) );
		magicFirstBytes.add( Byte.valueOf(cabMagic[0]) );
	}

	/**
	 * Archive-format detector working on the leading bytes of the input.
	 *
	 * @param buf -- leading bytes of the input (the 16-byte header); fewer than 16 gives 0
	 * @return format code: 0 none, 1 zip, 2 zip variant, 4 gzip, 5 rar, 6 cab
	 */
	public static int detectFormat(byte[] buf) {
		int archType = formatNone;

		// buf is allowed for null.
		if (buf == null || buf.length < 16) return archType;
		// A first byte that starts no known signature skips all full comparisons.
		if ( !magicFirstBytes.contains( Byte.valueOf(buf[0]) ) ) return archType;

		if (ByteMatch.startsWith(buf, zipMagic)) {
			if (ByteMatch.matchesAtOffset5(buf, zipVariantMagic)) {
				archType = formatZipVariant;
			} else {
				archType = formatZip;
			}
		} else if (ByteMatch.startsWith(buf, gzipMagic)) {
			archType = formatGzip;
		} else if (ByteMatch.startsWith(buf, rarMagic)) {
			archType = formatRar;
		} else if (ByteMatch.startsWith(buf, cabMagic)) {
			archType = formatCab;
		}
		return archType;
	}
}
