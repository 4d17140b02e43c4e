package org.zenvador.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Subclasses implement read(byte[], int, int) and pass its result to count.
 */
public abstract class ArchiveInputStream extends InputStream {

    private byte[] singleByte = new byte[1];
    private static final int BYTE_MASK = 0xFF;
    
    /** holds the number of bytes read in this stream */
    private long bytesRead = 0;
    
    public abstract ArchiveEntry getNextEntry()
        throws IOException;
    
    protected final void count(final int read) {
        count((long) read);
    }
    
    protected final void count(final long read) {
        // -1 is the end-of-stream result and adds nothing.
        if(read != -1) {
            bytesRead = bytesRead + read;
        }
    }
    
    /**
     * Whether this stream can read the data of the given entry.
     * @param archiveEntry the entry to check
     * @return true in this base implementation
     */
    public boolean canReadEntryData(ArchiveEntry archiveEntry) {
        return true;
    }
    
    /**
     * Counts above Integer.MAX_VALUE wrap around, possibly to negative values.
     */
    public int getBytesReadInt(){
    	return (int) bytesRead;
    }
    
    /** Subtracts the given number of bytes from the count. */
    protected final void uncount(final long read) {
            bytesRead = bytesRead - read;
    }
    
    public long getBytesRead(){
    	return bytesRead;
    }
    

    @Override
	public int read() throws IOException{
    	// The mask maps a signed byte to 0..255, so a 0xFF byte is not mistaken for -1 at end of
    	// stream.
    	return (read(singleByte, 0, 1) != -1)
    		? singleByte[0] & BYTE_MASK
    		: -1;
    }


}
