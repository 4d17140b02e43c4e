/*
 * Reads zip archives with Apache Commons Compress, either unpacking every entry into the per-scan
 * output directory or collecting each entry's bytes in the shared entries vector. Errors raised
 * while handling a single entry are swallowed, so later entries are still processed. addBytes
 * reads in-memory data as a stream and stops once declared sizes reach 5 MB. addFile reads a file
 * through its central directory with no cap. load does nothing, and initOutputDir should run
 * before extractFile.
 */
package net.jalnero.gtc.ave.d.archive;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import net.jalnero.gtc.ave.io.ArchiveSource;
import net.jalnero.gtc.ave.search.ScanConfig;
import net.jalnero.gtc.ave.util.ByteMatch;
import net.jalnero.gtc.ave.util.HexEncoder;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;

public final class ZipArchiveReader extends ArchiveSource {
  public ZipArchiveReader() {
    this.entries = new java.util.Vector();
  }
  
  @Override
  public final void load() {}
  
  @Override
  public final void extractFile(String file) throws IOException {
    ZipFile zip = new ZipFile(file);
    try {
      Enumeration entries = zip.getEntries();
      while (entries.hasMoreElements()) {
        try {
          ZipArchiveEntry entry = (ZipArchiveEntry)entries.nextElement();
          InputStream zis = zip.getInputStream(entry);
          try {
            File output = new File(this.outputDir, entry.getName());
            // The entry stream is already open here, and leaving through continue still closes it
            // in the finally below.
            if (!isWithin(new File(this.outputDir), output))
              continue;
            if (entry.isDirectory()) {
              output.mkdirs();
              continue;
            } 
            output.getParentFile().mkdirs();
            output.createNewFile();
            ByteMatch.copyToFile(zis, output.getAbsolutePath());
          } finally {
            zis.close();
          }
        } catch (IOException ioe) {
      
        } catch (NullPointerException ioe) {}
      } 
    } finally {
      zip.close();
    }
  }
  
  private static boolean isWithin(File base, File target) throws IOException {
    String basePath = base.getCanonicalPath();
    String targetPath = target.getCanonicalPath();
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return targetPath.equals(basePath) || targetPath.startsWith(prefix);
  }
  
  @Override
  public final void addBytes(byte[] zip) throws IOException {
    ByteArrayInputStream bais = new ByteArrayInputStream(zip);
    ZipArchiveInputStream ais = new ZipArchiveInputStream(bais);
    ZipArchiveEntry entry = null;
    int size = 0;
    while ((entry = ais.getNextZipEntry()) != null) {
      try {
        // stop once the summed entry sizes reach 5 MB
        size = (int)(size + entry.getSize());
        // Example: entries of 3 MB and 2.5 MB give running totals of 3145728 and then 5767168, so
        // only the first is read and the method returns at the second.
        if (size < 5242880) {
          this.entries.add(ByteMatch.readAll(ais));
          continue;
        } 
        return;
      } catch (IOException ioe) {
      
      } catch (IllegalArgumentException ioe) {
      
      } catch (NullPointerException ioe) {}
    } 
    ais.close();
    bais.close();
  }
  
  @Override
  public final void initOutputDir() {
    this.outputDir = ScanConfig.SCAN_TEMP_DIR + 
      System.getProperty("file.separator")
      + HexEncoder.randomHexKey();
  }
  
  @Override
  public final void addFile(String file) throws IOException {
    ZipFile zip = new ZipFile(file);
    try {
      Enumeration entries = zip.getEntries();
      while (entries.hasMoreElements()) {
        try {
          ZipArchiveEntry entry = (ZipArchiveEntry)entries.nextElement();
          InputStream zis = zip.getInputStream(entry);
          // Each entry, directories included, adds one element, with no size limit.
          this.entries.add(ByteMatch.readAll(zis));
          zis.close();
        } catch (IllegalArgumentException ioe) {
      
        } catch (IOException ioe) {
      
        } catch (NullPointerException ioe) {}
      } 
    } finally {
      zip.close();
    }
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
