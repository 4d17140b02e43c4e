package net.jalnero.gtc.ave.io;

import java.io.IOException;

/**
 * A file or directory seen by the scan; FileEntry backs it with a java.io.File.
 */
public abstract class ArchiveNode {
	public abstract boolean isFile();

	public abstract boolean isDirectory();

	public abstract boolean exists();

	public abstract int length();

	public abstract String getParent();

	public abstract String getAbsolutePath();

	public abstract String getCanonicalPath() throws IOException;

	public abstract String getName();

	public abstract String[] listCanonicalPaths() throws IOException;

	public abstract String[] listNames();
}
