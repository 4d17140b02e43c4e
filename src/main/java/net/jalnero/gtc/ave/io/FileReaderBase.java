/*
 * Abstract contract for a reader that loads a named file's header and buffer, and answers chunk
 * and range reads with int results. ChunkReader forwards its static calls to one instance.
 */
package net.jalnero.gtc.ave.io;

import java.io.IOException;

public abstract class FileReaderBase {
	public abstract int readChunk(String fileId, int readtries) throws IOException;
	/**
	 * Length comes before offset here, unlike ChunkReader's own parameter order.
	 */
	public abstract int readRange(String fileId, int length, int offset) throws IOException;
	public abstract void readHeader(String fileId) throws IOException;
	public abstract int readChunkChecked(String fileId, int readCount) throws IOException;
	public abstract void releaseBuffer();
	public abstract byte[] getHeader();
	public abstract byte[] getBuffer();
	/**
	 * Returns the size reported by the reader.
	 * 
	 * @return -- size in bytes.
	 */
	public abstract int getFileLength();

}
