/*
 * Reads files for scanning, either as successive 1 MB chunks into one reused buffer or as a byte
 * range from the start, plus a fixed 16-byte header. readChunk returns the offset for the next
 * call and returns the file length once the last chunk is read, so a caller loops until the two
 * match. readRange and readChunkChecked write into the buffer left by an earlier readChunk, so
 * readChunk must come first.
 */
package net.jalnero.gtc.ave.d.archive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import net.jalnero.gtc.ave.db.DbReader;
import net.jalnero.gtc.ave.io.FileReaderBase;

public final class ChunkedFileReader extends FileReaderBase {
  @Override
  public final int readChunk(String path, int offset) throws IOException {
    this.file = new RandomAccessFile(path, "r");
    fileLength = (int) this.file.length();
    // Example with maxLength 8 and a 3,000,000-byte file: offset 0 reads 1048576 bytes and returns
    // 1048568; the chunk starting at 2097136 passes the end, so it takes the tail path.
    int nextOffset = offset + 1048576;
    this.file.seek(offset);
    if (nextOffset < fileLength) {
      this.buffer = new byte[1048576];
      this.file.readFully(this.buffer);
      // the next chunk overlaps this one by the longest DB pattern
      nextOffset -= DbReader.maxLength;
    } else {
      // The tail buffer is one byte longer than the bytes read, so its last byte stays zero; in
      // the example above it holds 902865 bytes, 902864 of them from the file.
      this.buffer = new byte[fileLength - offset + 1];
      this.file.readFully(this.buffer, 0, fileLength - 
          offset);
      nextOffset = fileLength;
    } 
    this.file.close();
    return nextOffset;
  }
  
  @Override
  public final int readRange(String path, int length, int offset) throws IOException {
    FileInputStream fis = new FileInputStream(path);
    fis.skip(offset);
    int total = 0;
    int n = 0;
    while (total < length && (n = fis.read(this.buffer, total, length - total)) != -1)
      total += n;
    fis.close();
    if (total < length)
      throw new IOException("Read " + total + " bytes out of " + length + " bytes in " + path); 
    return total;
  }
  
  @Override
  public final void readHeader(String path) throws IOException {
    this.file = new RandomAccessFile(path, "r");
    try {
      // readFully throws EOFException for files shorter than 16 bytes.
      this.file.readFully(this.header, 0, 16);
    } finally {
      this.file.close();
    }
  }
  
  @Override
  public final byte[] getBuffer() {
    return this.buffer;
  }
  
  @Override
  public final int readChunkChecked(String path, int length) throws IOException {
    if (length > (int) (new File(path)).length())
      throw new IOException(path + " can't read beyond the file length"); 
    return readRange(path, length, 0);
  }
  
  private RandomAccessFile file = null;
  
  @Override
  public final byte[] getHeader() {
    return this.header;
  }
  
  private final byte[] header = new byte[16];
  
  private byte[] buffer;
  
  @Override
  public final void releaseBuffer() {
    if (this.buffer != null)
      this.buffer = null; 
  }
  
  @Override
  public final int getFileLength() {
    return fileLength;
  }
  
  private int fileLength = 0;
}
