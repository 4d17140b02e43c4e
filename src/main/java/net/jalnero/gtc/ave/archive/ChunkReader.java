/*
 * Static facade that forwards each call to one shared FileReaderBase held in a static field.
 * setReader must run first, since the field starts null and every other method dereferences it.
 */
package net.jalnero.gtc.ave.archive;

import java.io.IOException;

import net.jalnero.gtc.ave.io.FileReaderBase;

public final class ChunkReader {

	private static FileReaderBase reader = null;
	
	public static int readValue(String tag, int offset) throws IOException {
		return reader.readChunk(tag, offset);
	}
	
	private static int readValueRange(String tag, int offset, int length) throws IOException {
		// The argument order switches here because readRange takes length before offset.
		return reader.readRange(tag, length, offset);
	}
	
	public static void close() {
		reader.releaseBuffer();
	}
	
	public static void open(String fileName) throws IOException {
		reader.readHeader(fileName);
	}
	
	public static void setReader(FileReaderBase readerclass) {
		reader = readerclass;
	}
	
	private static int readCount(String chunkType, int offset) throws IOException {
		return reader.readChunkChecked(chunkType, offset);
	}
	
	public static byte[] getHeader() {
		return reader.getHeader();
	}
	
	public static byte[] getData() {
		return reader.getBuffer();
	}
	
	public static int getSize() {
		return reader.getFileLength();
	}
	
}
