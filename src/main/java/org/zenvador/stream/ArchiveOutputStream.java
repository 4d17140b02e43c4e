package org.zenvador.stream;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public abstract class ArchiveOutputStream extends OutputStream
{
	private static int BYTE_MASK = 0xFF;

	private final byte[] singleByte = new byte[1];

    /** holds the number of bytes written to this stream */
    private long bytesWritten = 0;

	/**
	 * -1 adds nothing, the same as on the input side.
	 */
	private void count(long write) {
		if (write != -1) {
			this.bytesWritten += write;
		}
	}

	/**
	 * Counts above Integer.MAX_VALUE wrap around, possibly to negative values.
	 */
	public int getBytesWrittenInt()
	{
		return (int)this.bytesWritten;
	}

	/**
	 * @param inputFile the File to base the ArchiveEntry on
	 * @param entryName the name of the entry
	 * @return An ArchiveEntry for the File
	 */
	public abstract ArchiveEntry createArchiveEntry(File inputFile, String entryName) throws IOException;
	
	/**
	 * Subclasses call this after writing so that getBytesWritten stays accurate.
	 */
	protected final void count(int write) {
        count((long)write);
    }

	/**
	 * Starts writing the given archive entry.
	 *
	 * @param entry describes the entry
	 */
	public abstract void putArchiveEntry(ArchiveEntry entry) throws IOException;

    public long getBytesWritten() {
    	return bytesWritten;
    }

	/**
	 * Whether this stream can write the data of the given entry.
	 *
	 * @param archiveEntry an archive entry instance
	 * @return true in this base implementation
	 */
	public boolean canWriteEntryData(ArchiveEntry archiveEntry) {
		return true;
	}

	/**
	 * Closes the current archive entry.
	 */
	public abstract void closeArchiveEntry() throws IOException;

	/**
	 * Finishes adding entries to this stream.
	 */
	public abstract void finish() throws IOException;

	@Override
	public void write(int b) throws IOException {
		// Only the low 8 bits are written. The byte goes through the array overload, so subclasses
		// only need to implement that one.
		singleByte[0] = (byte)(b & BYTE_MASK);
		write(singleByte,0,1);
	}

}
