package net.jalnero.gtc.ave.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import net.jalnero.gtc.ave.db.DbReader;
import net.jalnero.gtc.ave.log.FileLogger;
import net.jalnero.gtc.ave.log.ScanLog;

import org.junit.Test;

public class WuManberMatcherTest {
	private static boolean matches(String db, byte[] data) throws Exception {
		new DbReader();
		DbReader.load(new ByteArrayInputStream(db.getBytes()));
		ScanLog.setLogger(new FileLogger());
		ScanLog.reset();
		WuManberMatcher matcher = new WuManberMatcher();
		matcher.load();
		matcher.setFilePath("test");
		matcher.scan(data);
		return matcher.getMatched();
	}

	private static byte[] with(byte[] data, String text, int at) {
		System.arraycopy(text.getBytes(), 0, data, at, text.length());
		return data;
	}

	@Test
	public void findsSignatureAfterEqualBlocks() throws Exception {
		// a run of one byte hashes every block alike
		assertTrue(matches("Run=41414141414141414141\n", with(new byte[64], "xyAAAAAAAAAAAAAAz", 20)));
		byte[] zeros = new byte[64];
		zeros[0] = 1;
		assertTrue(matches("Zero=00000000000000000000\n", zeros));
	}

	@Test
	public void findsSignatureAtEitherEndAndMissesOthers() throws Exception {
		String db = "T=5349474e4154555245\nU=6f74686572736967\n";
		assertTrue(matches(db, with(new byte[40], "SIGNATURE", 0)));
		assertTrue(matches(db, with(new byte[40], "SIGNATURE", 31)));
		assertFalse(matches(db, with(new byte[40], "SIGNATURX", 31)));
		byte[] filler = new byte[40];
		Arrays.fill(filler, (byte) 'S');
		assertFalse(matches(db, filler));
	}
}
