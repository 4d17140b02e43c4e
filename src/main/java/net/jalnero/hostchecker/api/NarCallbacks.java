package net.jalnero.hostchecker.api;

/** Callbacks of the host checker that the TNC client engine uses: logging, delays and the
 * class loader for its IMCs.
 */
public interface NarCallbacks
{
	public void logWarning(String s);
	public void logNotice(String s);
	public void logInfo(String s);
	public void logDebug(String s);
	public void logTrace(String s);
	public void onDelays(long[] ms);
	public void onDelay(long ms);
	public ClassLoader getClassLoader();
}
