/*
 * Filename filter that accepts names ending with a fixed suffix. matchesSuffix and accept apply
 * the same test, and accept ignores the directory.
 */
package net.jalnero.gtc.ave.util;

import java.io.File;
import java.io.FilenameFilter;

public final class DbFileFilter implements FilenameFilter {
	private final String suffix;

	public DbFileFilter(String suffix) {
		this.suffix = suffix;
	}
	
	public final boolean matchesSuffix(String name)
	{
		return name.endsWith(suffix);
	}

	@Override
	public final boolean accept(File dir, String fileName)
	{
		return fileName.endsWith(suffix);
	}
}
