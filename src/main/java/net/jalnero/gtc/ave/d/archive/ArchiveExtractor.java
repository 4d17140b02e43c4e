/*
 * Unpacks archives read through ArchiveParser into a per-scan output directory, writing each item
 * as a file or a directory. Data given to addBytes is first written to a temporary file and then
 * passed to extractFile, so both paths share one extraction loop and the containment check in
 * isWithin. initOutputDir picks the directory, so it should run before extracting. load and
 * addFile only throw, and the entries vector is created empty and is only returned or cleared
 * here.
 */
package net.jalnero.gtc.ave.d.archive;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import net.jalnero.gtc.archive.parser.ArchiveItem;
import net.jalnero.gtc.archive.parser.ArchiveParser;
import net.jalnero.gtc.ave.io.ArchiveSource;
import net.jalnero.gtc.ave.log.ScanLog;
import net.jalnero.gtc.ave.search.ScanConfig;
import net.jalnero.gtc.ave.util.ByteMatch;
import net.jalnero.gtc.ave.util.HexEncoder;

public final class ArchiveExtractor extends ArchiveSource {
  public ArchiveExtractor() {
    this.entries = new java.util.Vector();
  }
  
  @Override
  public final void load() throws IOException {
    throw new IOException("Method is not implemented");
  }
  
  @Override
  public final void extractFile(String path) {
    try {
      ArchiveParser parser = new ArchiveParser(path);
      try {
        ArchiveItem[] items = parser.items;
        for (int i = 0; i < items.length; i++) {
          File output = new File(this.outputDir, items[i]
            .getName());
          // Items whose resolved path falls outside the output directory, such as a name like
          // "../x", are skipped rather than written.
          if (!isWithin(new File(this.outputDir), output))
            continue;
          if (items[i].isDirectory()) {
            output.mkdirs();
          } else {
            // Parents are created first so that a nested name such as "a/b/c.txt" can be written.
            output.getParentFile().mkdirs();
            output.createNewFile();
            ByteMatch.copyToFile(ArchiveParser.openStream(items[i]), output
              .getAbsolutePath());
          } 
        } 
      } finally {
        parser.close();
      }
    } catch (IOException e) {
      // Failures are logged, not thrown, and items already written before the failure stay on
      // disk.
      ScanLog.logError(e.getMessage());
    } 
  }
  
  private static boolean isWithin(File base, File target) throws IOException {
    String basePath = base.getCanonicalPath();
    String targetPath = target.getCanonicalPath();
    // The trailing separator stops a base of "/tmp/out" from accepting a sibling path like
    // "/tmp/outer/x".
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return targetPath.equals(basePath) || targetPath.startsWith(prefix);
  }
  
  @Override
  public final void addBytes(byte[] bfr) {
    try {
      File tmp = File.createTempFile("archive", null);
      try {
        ByteMatch.copyToFile(new ByteArrayInputStream(bfr), tmp.getAbsolutePath());
        extractFile(tmp.getAbsolutePath());
      } finally {
        // The temporary copy is removed in finally, after extraction, even when extraction fails.
        tmp.delete();
      }
    } catch (IOException e) {
      ScanLog.logError(e.getMessage());
    }
  }
  
  @Override
  public final void initOutputDir() {
    this.outputDir = ScanConfig.SCAN_TEMP_DIR + 
      System.getProperty("file.separator")
      + HexEncoder.randomHexKey();
  }
  
  @Override
  public final void addFile(String file) throws IOException {
    throw new IOException("Method is not implemented");
  }
  
  @Override
  public final String getOutputDir() {
    return this.outputDir;
  }
  
  @Override
  public final Vector getEntries() {
    return this.entries;
  }
  
  @Override
  public final void clearEntries() {
    this.entries.clear();
  }
}
