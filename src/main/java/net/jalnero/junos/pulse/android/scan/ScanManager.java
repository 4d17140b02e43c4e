package net.jalnero.junos.pulse.android.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.jalnero.gtc.ave.archive.ChunkReader;
import net.jalnero.gtc.ave.archive.FormatDetector;
import net.jalnero.gtc.ave.d.archive.ArchiveExtractor;
import net.jalnero.gtc.ave.d.archive.ChunkedFileReader;
import net.jalnero.gtc.ave.d.archive.FileEntry;
import net.jalnero.gtc.ave.d.archive.GzipFileLoader;
import net.jalnero.gtc.ave.d.archive.ZipArchiveReader;
import net.jalnero.gtc.ave.db.DbReader;
import net.jalnero.gtc.ave.io.ArchiveSource;
import net.jalnero.gtc.ave.log.ScanLog;
import net.jalnero.gtc.ave.log.LogEntry;
import net.jalnero.gtc.ave.search.ScanConfig;
import net.jalnero.gtc.ave.search.WuManberMatcher;
import net.jalnero.gtc.ave.util.TempFiles;
import net.jalnero.gtc.scan.FileCounter;
import net.jalnero.gtc.scan.ScanLogger;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.malware.rules.RuleStore;
import net.jalnero.junos.pulse.android.malware.rules.SignatureXmlParser;
import net.jalnero.junos.pulse.android.malware.rules.ThreatStore;

/**
 * Runs one scan at a time on its own thread: installed apps against the malware rules, and files
 * (archives opened by the engine's readers when archive scanning is on) against the signature
 * database, first dropping the detections of files that are gone. The attached Handler
 * gets 0xDEADBEEF at the start, 0xDEADBEF0 with the progress, then 0xDEADBEF1 and 0xDEADBEF2 with
 * the results.
 */
public final class ScanManager {
	private static Thread thread = null;
	private static Handler handler = null;
	private static volatile boolean stopRequested = false;

	private static int filesScanned, fileCount, filesInfected;
	private static int appsScanned, appCount, appsInfected;
	private static String currentFile = "";

	/** Quick scan: the installed apps, and the path when one is given. */
	public static void startScan(Context context, Handler h, String path) {
		start(context, h, path, true);
	}

	/** The files under the path. */
	public static void startPathScan(Context context, Handler h, String path) {
		start(context, h, path, false);
	}

	/** The installed apps and the files under the path, or under the whole storage when null. */
	public static void startFullScan(Context context, Handler h, String path) {
		start(context, h, path == null ? Environment.getExternalStorageDirectory().getPath() : path, true);
	}

	public static synchronized boolean isScanning() {
		return thread != null;
	}

	public static void stopScan() {
		stopRequested = true;
	}

	/** Returns false when no scan is running. */
	public static synchronized boolean attachHandler(Handler h) {
		handler = h;
		return thread != null;
	}

	public static synchronized void detachHandler(Handler h) {
		if (handler == h)
			handler = null;
	}

	private static synchronized void start(final Context context, Handler h, final String path,
			final boolean apps) {
		if (thread != null)
			return;
		if (h != null)
			handler = h;
		stopRequested = false;
		thread = new Thread("ScanManager") {
			@Override
			public void run() {
				runScan(context.getApplicationContext(), path, apps);
			}
		};
		thread.start();
	}

	private static void runScan(Context context, String path, boolean apps) {
		filesScanned = fileCount = filesInfected = 0;
		appsScanned = appCount = appsInfected = 0;
		currentFile = "";
		post(0xDEADBEEF);
		try {
			if (apps)
				scanApps(context);
			if (path != null)
				scanPath(context, path);
		} catch (IOException e) {
			ScanLog.logError(e.getMessage());
		} finally {
			Bundle results = counts();
			results.putInt("scanStatus", stopRequested ? 0xDEADBEF1 : 0);
			synchronized (ScanManager.class) {
				thread = null;
			}
			post(0xDEADBEF1, results);
			post(0xDEADBEF2, results);
		}
	}

	private static void scanApps(Context context) {
		List<ApplicationInfo> installed = context.getPackageManager().getInstalledApplications(0);
		appCount = installed.size();
		for (ApplicationInfo app : installed) {
			if (stopRequested)
				return;
			currentFile = app.packageName;
			if (!RuleStore.getRulesForDetection(context, app.packageName).isEmpty()
					&& ThreatStore.addApp(context, app.packageName))
				appsInfected++;
			appsScanned++;
			post(0xDEADBEF0, counts());
		}
	}

	private static void scanPath(Context context, String path) throws IOException {
		ThreatStore.validateVirusReport(context);
		new DbReader();
		InputStream db;
		try {
			db = context.openFileInput(SignatureXmlParser.FILE_NAME);
		} catch (FileNotFoundException e) {
			db = context.getResources().openRawResource(R.raw.signatures);
		}
		DbReader.load(db);
		ScanLog.setLogger(new ScanLogger(new Handler(Looper.getMainLooper())));
		ScanLog.reset();
		ChunkReader.setReader(new ChunkedFileReader());
		ScanConfig.SCAN_TEMP_DIR = new File(context.getCacheDir(), "av_temp").getPath();
		WuManberMatcher matcher = new WuManberMatcher();
		matcher.load();
		fileCount = FileCounter.countFiles(path);
		walk(context, matcher, path);
		TempFiles.deletePath(ScanConfig.SCAN_TEMP_DIR);
	}

	/** Scans the files under path; links are left out, so a link loop can't hold the scan. */
	private static void walk(Context context, WuManberMatcher matcher, String path) throws IOException {
		FileEntry entry = new FileEntry(path);
		if (stopRequested || !entry.getCanonicalPath().equals(entry.getAbsolutePath()))
			return;
		if (entry.isFile()) {
			currentFile = path;
			if (scanFile(matcher, path, path)) {
				Vector<LogEntry> found = ScanLog.getEntries();
				ThreatStore.addFile(context, path, found.lastElement().getVirusName());
				filesInfected++;
			}
			filesScanned++;
			post(0xDEADBEF0, counts());
		} else if (entry.isDirectory() && !entry.getName().equals("av_temp")) {
			String[] names = entry.listNames();
			for (int i = 0; names != null && i < names.length; i++)
				walk(context, matcher, new File(path, names[i]).getPath());
		}
	}

	/**
	 * Scans one file chunk by chunk, then, with archive scanning on, the files an archive holds,
	 * which are reported under the archive's path.
	 */
	private static boolean scanFile(WuManberMatcher matcher, String path, String reported) {
		byte[] header = null;
		try {
			ChunkReader.open(path);
			header = ChunkReader.getHeader();
		} catch (IOException e) {
			// shorter than the header: no archive
		}
		int format = FormatDetector.detectFormat(header);
		try {
			matcher.setFilePath(reported);
			int offset = 0;
			do {
				int next = ChunkReader.readValue(path, offset);
				int length = next == ChunkReader.getSize() ? next - offset : ChunkReader.getData().length;
				matcher.scanBlock(ChunkReader.getData(), length);
				offset = next;
			} while (!matcher.getMatched() && offset < ChunkReader.getSize());
			ChunkReader.close();
		} catch (IOException e) {
			ScanLog.logError(path + ": " + e.getMessage());
			return false;
		}
		ArchiveSource archive = !PreferenceStore.isScanArchive() ? null
				: format == 1 || format == 2 ? new ZipArchiveReader()
				: format == 4 ? new GzipFileLoader() : format == 5 ? new ArchiveExtractor() : null;
		if (matcher.getMatched() || archive == null)
			return matcher.getMatched();
		archive.initOutputDir();
		boolean found = false;
		try {
			archive.extractFile(path);
			List<String> files = new ArrayList<String>();
			listFiles(new File(archive.getOutputDir()), files);
			for (int i = 0; i < files.size() && !found; i++)
				found = scanFile(matcher, files.get(i), reported);
		} catch (IOException e) {
			ScanLog.logError(path + ": " + e.getMessage());
		}
		TempFiles.deletePath(archive.getOutputDir());
		return found;
	}

	private static void listFiles(File dir, List<String> files) {
		File[] children = dir.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			if (children[i].isDirectory())
				listFiles(children[i], files);
			else
				files.add(children[i].getPath());
		}
	}

	private static Bundle counts() {
		Bundle b = new Bundle();
		b.putInt("filesScanned", filesScanned);
		b.putInt("fileCount", fileCount);
		b.putString("currentFile", currentFile);
		b.putInt("appsScanned", appsScanned);
		b.putInt("appCount", appCount);
		b.putBoolean("scanCancelled", stopRequested);
		b.putInt("filesInfected", filesInfected);
		b.putInt("appsInfected", appsInfected);
		return b;
	}

	private static void post(int what) {
		post(what, new Bundle());
	}

	private static synchronized void post(int what, Bundle data) {
		if (handler != null) {
			android.os.Message msg = handler.obtainMessage(what);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
