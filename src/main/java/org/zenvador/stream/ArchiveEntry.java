package org.zenvador.stream;

import java.util.Date;

/**
 * getSize may return UNKNOWN_SIZE, which is -1, when the size is not known.
 */
public interface ArchiveEntry {

    /** indicates an unknown size */
    public static final long UNKNOWN_SIZE = -1;

    /** @return the name/path of this entry */
    public String getName();

    /** @return the file size of this entry in bytes */
    public long getSize();

    /**
     * @return lastModified timestamp in java.util.Date form
     */
    public Date getLastModifiedDate();

    /** @return whether this entry is a directory. */
    public boolean isDirectory();


}
