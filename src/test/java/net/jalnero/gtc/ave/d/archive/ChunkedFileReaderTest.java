package net.jalnero.gtc.ave.d.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.jalnero.gtc.ave.db.DbReader;

import org.junit.Test;

public class ChunkedFileReaderTest {
	private static String file(int size) throws IOException {
		File f = File.createTempFile("chunk", ".bin");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		return f.getPath();
	}

	@Test
	public void chunksOverlapByLongestPatternAndEndAtFileLength() throws IOException {
		new DbReader();
		String path = file(1048576 + 100);
		ChunkedFileReader reader = new ChunkedFileReader();
		assertEquals(1048576 - 8, reader.readChunk(path, 0));
		assertEquals(1048576 + 100, reader.readChunk(path, 1048576 - 8));
		assertEquals(108 + 1, reader.getBuffer().length);
		// exactly one chunk long: a single tail read
		assertEquals(1048576, reader.readChunk(file(1048576), 0));
	}

	@Test(timeout = 5000)
	public void readRangePastEndOfFileFails() throws IOException {
		String path = file(10);
		ChunkedFileReader reader = new ChunkedFileReader();
		reader.readChunk(path, 0);
		assertEquals(6, reader.readRange(path, 6, 4));
		try {
			reader.readRange(path, 8, 4);
			fail();
		} catch (IOException e) {
			assertEquals("Read 6 bytes out of 8 bytes in " + path, e.getMessage());
		}
	}
}
