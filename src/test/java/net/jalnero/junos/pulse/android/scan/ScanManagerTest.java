package net.jalnero.junos.pulse.android.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.malware.rules.FileSignature;
import net.jalnero.junos.pulse.android.malware.rules.ThreatStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanManagerTest {
	static final byte[] EICAR =
			"X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*".getBytes();

	@Test
	public void findsSignatureInPlainZipAndGzipFilesAndMissesCleanOneThenDropsADeletedOne() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceStore.setScanArchive(true);
		File dir = new File(context.getCacheDir(), "scanme");
		dir.mkdirs();
		write(new FileOutputStream(new File(dir, "plain.com")), "pad".getBytes());
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "a.zip")));
		zip.putNextEntry(new ZipEntry("in/eicar.txt"));
		write(zip, "zip".getBytes());
		write(new GZIPOutputStream(new FileOutputStream(new File(dir, "b.gz"))), "gz".getBytes());
		OutputStream clean = new FileOutputStream(new File(dir, "clean.txt"));
		clean.write("nothing to see here, just text".getBytes());
		clean.close();

		List<Message> messages = scan(context, dir);
		assertEquals(0xDEADBEEF, messages.get(0).what);
		assertEquals(0xDEADBEF0, messages.get(1).what);
		assertEquals(0xDEADBEF1, messages.get(messages.size() - 2).what);
		Bundle results = messages.get(messages.size() - 1).getData();
		assertEquals(4, results.getInt("filesScanned"));
		assertEquals(3, results.getInt("filesInfected"));
		assertEquals(0, results.getInt("scanStatus"));
		List<String> infected = new ArrayList<String>();
		for (FileSignature sig : ThreatStore.getMatchingFiles(context))
			infected.add(sig.getName() + " " + sig.getSignature());
		assertEquals(3, infected.size());
		assertTrue(infected.contains("plain.com EICAR-Test-File"));
		assertTrue(infected.contains("a.zip EICAR-Test-File"));
		assertTrue(infected.contains("b.gz EICAR-Test-File"));

		new File(dir, "plain.com").delete();
		scan(context, dir);
		assertEquals(2, ThreatStore.getMatchingFiles(context).size());
	}

	private static List<Message> scan(Context context, File dir) throws Exception {
		final List<Message> messages = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(Message.obtain(msg));
			}
		};
		ScanManager.startPathScan(context, handler, dir.getPath());
		long end = System.currentTimeMillis() + 20000;
		while ((messages.isEmpty() || messages.get(messages.size() - 1).what != 0xDEADBEF2)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return messages;
	}

	private static void write(OutputStream out, byte[] pad) throws Exception {
		out.write(pad);
		out.write(EICAR);
		out.close();
	}
}
