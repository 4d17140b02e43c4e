package net.jalnero.gtc.ave.search;

public final class ScanConfig {
	/**
	 * Folder the archive readers extract into; FileCounter skips folders of this name.
	 */
	public static String SCAN_TEMP_DIR = "av_temp";
}
