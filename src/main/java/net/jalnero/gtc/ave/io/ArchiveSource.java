package net.jalnero.gtc.ave.io;

import java.io.IOException;
import java.util.Vector;

/**
 * entries starts as null rather than empty, and outputDir as an empty string.
 */
public abstract class ArchiveSource {
	protected String outputDir = "";

	protected Vector entries = null;

	/**
	 * Loads the archive with entries.
	 * @throws IOException 
	 */
	public abstract void load() throws IOException;

	public abstract void addFile(String fileName) throws IOException;
	
	/**
	 * Loads the archive from bytes in memory.
	 * 
	 * @throws IOException
	 */
	public abstract void addBytes(byte[] entries) throws IOException;

	public abstract void clearEntries();
	/**
	 * Saves archive to a File.
	 * @throws IOException 
	 */
	public abstract void extractFile(String fileName) throws IOException;

	public abstract String getOutputDir();
	
	public abstract Vector getEntries();
	
	public abstract void initOutputDir();
}
