package net.jalnero.gtc.ave.util;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public final class TempFiles {
	/**
	 * Resolves a File to its canonical form, repeating until the result
	 * no longer changes.
	 * 
	 * @param f -- a File, maybe relative
	 * @return  -- the canonical File, or f if it cannot be resolved
	 */
	public static File canonicalize(File f) {
		File previous;
		File next;
		try {
			previous = f;
			next = f.getCanonicalFile();
		} catch (IOException e) {
			return f; // fail safe.
		}
		// Repeats until two successive results are equal; an IOException on a later pass returns
		// the last result obtained.
		while (!next.equals(previous)) {
			try {
				File canonical = next.getCanonicalFile();
				previous = next;
				next = canonical;
			} catch (IOException e) {
				break;
			}
		}
		return next;
	}

	/**
	 * Returns null, not an empty Vector, when the path is not a directory or holds no matching
	 * names; a null inputDir throws.
	 */
	public static Vector listFiles(String inputDir, String suffix) throws IOException {
		Vector names = null;
		if (inputDir == null) {
			throw new IOException("Invalid input directory.");
		} else {
			// Collect filenames to be checked, with suffix.
			String[] fileNames;
			DbFileFilter looper = new DbFileFilter(suffix);

			// An empty path stands for the current directory.
			if (inputDir.length() == 0) {
				File ifd = new File(inputDir);
				inputDir = ifd.getAbsolutePath();
			}

			File indexFile = new File(inputDir);
			if (indexFile.isDirectory()) {
				fileNames = indexFile.list(looper);

				// number of matching files in the directory.
				int fLen = (fileNames == null) ? 0 : fileNames.length;
				if (fLen != 0) names = new Vector();
				for (int i=0; i < fLen; i++) {
					String linkName = fileNames[i];
					names.add( linkName );
				}	
			}
		}
		return names;
	}
	
	public static void deletePath(String pathname) {
		deleteRecursively(new File(pathname));
	}
	
	/**
	 * Text after the last dot; "a.tar.gz" gives "gz", while "noext" and ".profile" both give "".
	 */
	public static String getExtension(String nameSuffix) {
		String ext = "";
		int lio = nameSuffix.lastIndexOf( '.' );
		if ( lio > 0 ) {
			ext = nameSuffix.substring(lio+1);
		}
		return ext;
	}
	
	/**
	 * Children go first because File.delete fails on a non-empty directory; failed deletes are not
	 * reported.
	 */
	private static void deleteRecursively(File f) {
		if (f != null) {
			if (f.exists()) {
				if (f.isDirectory()) {
					File[] children = f.listFiles();
					if (children != null) {
						for (File c : children) {
							deleteRecursively(c);
						}
					}
					f.delete(); // empty folder.
				} else f.delete();
			}
		}
	}
	
	// get number of files in folder
	private static int fileCount = 0;

	/**
	 * Counts regular files beneath fPath through the static counter, reset on each call, so calls
	 * must not overlap.
	 */
	private static int countFiles(String fPath) {
		fileCount = 0;
		File dir = new File(fPath);
		countFilesRecursive(dir);
		return fileCount;
	}

	private static void deleteFile(File f) {
		deleteRecursively(f);
	}

	private static void countFilesRecursive(File path) {
		if (path.isFile()) {
			fileCount++;
		} else if (path.isDirectory()) {
			File[] files = path.listFiles();
			if (files != null)
				for (File f: files)
					countFilesRecursive(f);
		}
	}

}
