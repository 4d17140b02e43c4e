package net.jalnero.gtc.ave.archive;

import java.io.IOException;

/**
 * ChunkReader forwards every call to one instance of this, installed with ChunkReader.setReader.
 */
public abstract class FileReaderBase {
	public abstract int readValue(String fileId, int readtries) throws IOException;
	public abstract int readValueRange(String fileId, int readRangeStart, int readRangeEnd) throws IOException;
	public abstract void open(String fileId) throws IOException;
	public abstract int readCount(String fileId, int readCount) throws IOException;
	public abstract void close();
	public abstract byte[] getHeader();
	public abstract byte[] getData();
	/**
	 * Returns the size reported by the reader.
	 * 
	 * @return -- size in bytes.
	 */
	public abstract int getSize();

}
