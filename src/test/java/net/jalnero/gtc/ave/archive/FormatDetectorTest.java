package net.jalnero.gtc.ave.archive;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import net.jalnero.gtc.ave.util.HexEncoder;

import org.junit.Test;

public class FormatDetectorTest {
	private static int detect(String hex, int length) {
		return FormatDetector.detectFormat(Arrays.copyOf(HexEncoder.fromHex(hex), length));
	}

	@Test
	public void detectsEachFormatFromTheSixteenByteHeader() {
		assertEquals(1, detect("504b03041400", 16));
		assertEquals(2, detect("504b0304140001", 16));
		assertEquals(4, detect("1f8b08", 16));
		assertEquals(5, detect("526172211a0700", 16));
		assertEquals(6, detect("4d534346", 16));
	}

	@Test
	public void givesNoneForShortUnknownOrNearMagic() {
		assertEquals(0, FormatDetector.detectFormat(null));
		assertEquals(0, detect("504b0304", 15));
		assertEquals(0, detect("504b0305", 16));
		assertEquals(0, detect("526172211a0701", 16));
		assertEquals(0, detect("7f454c46", 16));
	}
}
