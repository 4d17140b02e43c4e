package net.jalnero.gtc.archive.parser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

/**
 * Lists the items of a RAR archive and opens their contents.
 */
public final class ArchiveParser {
	public final ArchiveItem[] items;
	private final Archive archive;

	public ArchiveParser(String path) throws IOException {
		try {
			archive = new Archive(new File(path));
		} catch (RarException e) {
			throw new IOException(path + ": " + e.getMessage());
		}
		List<FileHeader> headers = archive.getFileHeaders();
		items = new ArchiveItem[headers.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = new ArchiveItem(archive, headers.get(i));
	}

	public void close() throws IOException {
		archive.close();
	}

	public static InputStream openStream(ArchiveItem item) throws IOException {
		return item.archive.getInputStream(item.header);
	}
}
