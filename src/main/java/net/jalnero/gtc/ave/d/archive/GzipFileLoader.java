/*
 * Decompresses single-stream gzip data, either to a file in the per-scan output directory or into
 * memory as one entry per input. extractFile and addFile take a path and log their failures, while
 * addBytes takes the compressed bytes and lets exceptions reach the caller. initOutputDir sets the
 * directory that extractFile writes into, and load only throws.
 */
package net.jalnero.gtc.ave.d.archive;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import net.jalnero.gtc.ave.io.ArchiveSource;
import net.jalnero.gtc.ave.log.ScanLog;
import net.jalnero.gtc.ave.search.ScanConfig;
import net.jalnero.gtc.ave.util.ByteMatch;
import net.jalnero.gtc.ave.util.HexEncoder;

public final class GzipFileLoader extends ArchiveSource {
  public GzipFileLoader() {
    this.entries = new java.util.Vector();
  }
  
  @Override
  public final void load() throws IOException {
    throw new IOException("Method is not implemented");
  }
  
  @Override
  public final void extractFile(String path) {
    File input = new File(path);
    try {
      // The output keeps the input's own name, so "a.gz" decompresses to a file called "a.gz"
      // inside the output directory.
      File output = new File(this.outputDir, input.getName());
      output.getParentFile().mkdirs();
      output.createNewFile();
      FileInputStream fin = new FileInputStream(path);
      try {
        GZIPInputStream gis = new GZIPInputStream(fin);
        ByteMatch.copyToFile(gis, output.getAbsolutePath());
        gis.close();
      } finally {
        fin.close();
      }
    } catch (IOException e) {
      ScanLog.logError(path + ": " + e.getMessage());
    } catch (NullPointerException e) {
      // If outputDir was never set, the output path has no parent, and the NullPointerException
      // from mkdirs is logged here.
      ScanLog.logError(path + ": " + e.getMessage());
    } 
  }
  
  @Override
  public final void addBytes(byte[] gz) throws IOException {
    ByteArrayInputStream bais = new ByteArrayInputStream(gz);
    GZIPInputStream gis = new GZIPInputStream(bais);
    // The whole decompressed stream becomes one entry in the shared vector.
    this.entries.add(ByteMatch.readAll(gis));
    gis.close();
    bais.close();
  }
  
  @Override
  public final void initOutputDir() {
    this.outputDir = ScanConfig.SCAN_TEMP_DIR + 
      System.getProperty("file.separator")
      + HexEncoder.randomHexKey();
  }
  
  @Override
  public final void addFile(String path) {
    try {
      FileInputStream fin = new FileInputStream(path);
      try {
        GZIPInputStream gis = new GZIPInputStream(fin);
        this.entries.add(ByteMatch.readAll(gis));
        gis.close();
      } finally {
        fin.close();
      }
    } catch (EOFException e) {
      ScanLog.logError(path + ": " + e.getMessage());
    } catch (IOException e) {
      ScanLog.logError(path + ": " + e.getMessage());
    } catch (IllegalArgumentException e) {
      ScanLog.logError(path + ": " + e.getMessage());
    } catch (NullPointerException e) {
      ScanLog.logError(path + ": " + e.getMessage());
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
