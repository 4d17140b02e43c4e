package net.jalnero.gtc.archive.parser;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

/**
 * One item of a RAR archive read by ArchiveParser.
 */
public final class ArchiveItem {
	final Archive archive;

	final FileHeader header;

	ArchiveItem(Archive archive, FileHeader header) {
		this.archive = archive;
		this.header = header;
	}

	public final String getName() {
		return header.getFileName();
	}

	public final boolean isDirectory() {
		return header.isDirectory();
	}
}
