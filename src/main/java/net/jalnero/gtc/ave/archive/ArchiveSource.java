package net.jalnero.gtc.ave.archive;

import java.io.IOException;
import java.util.Vector;

/**
 * entries starts as null rather than empty, and label as an empty string.
 */
public abstract class ArchiveSource {
	protected String label = "";

	protected Vector entries = null;

	/**
	 * Loads the archive with entries.
	 * @throws IOException 
	 */
	public abstract void load() throws IOException;

	public abstract void loadFrom(String fileName) throws IOException;
	
	/**
	 * Loads the archive from bytes in memory.
	 * 
	 * @throws IOException
	 */
	public abstract void loadBytes(byte[] entries) throws IOException;

	public abstract void clear();
	/**
	 * Saves archive to a File.
	 * @throws IOException 
	 */
	public abstract void saveTo(String fileName) throws IOException;

	public abstract String getLabel();
	
	public abstract Vector getEntries();
	
	public abstract void flush();
}
