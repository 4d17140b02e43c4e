package net.jalnero.gtc.ave.search;

import java.util.HashMap;
import java.util.Map;

/**
 * Hashes of the media files already scanned, kept by MediaMapStore.
 */
public final class MediaScanner {
	private static Map hashes = new HashMap();

	public static Map getHashes() {
		return hashes;
	}

	public static void setHashes(Map map) {
		hashes = map;
	}
}
