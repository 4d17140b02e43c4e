/*
 * Records one scan run in three ways: counters and infection entries kept in fields inherited from
 * Logger, timestamped lines appended to two log files in a fixed directory on external storage,
 * and text sent to an Android Handler as messages that carry it under "msg". The expected order is
 * reset, which sets the default file names and a fresh entry list, then startLogs, then the
 * increment and entry calls during the scan. buildReport must come before printReport or
 * saveReport, because both read the report it builds. An IOException during a file write is only
 * written to the Android log and never reaches the caller.
 */
package net.jalnero.gtc.scan;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import net.jalnero.gtc.ave.util.FileIndex;
import net.jalnero.gtc.ave.db.DbReader;
import net.jalnero.gtc.ave.log.LogEntry;
import net.jalnero.gtc.ave.log.Logger;

/**
 * Logger for scan runs; writes log files and passes messages to a Handler.
 * 
 */
public final class ScanLogger extends Logger {

  private String statusLine;
  private StringBuffer report;
  private Handler handler;

  /**
   * Constructor.
   * 
   * @param handler
   *          Handler receiving the scan messages.
   */
  public ScanLogger(Handler handler) {
    // Every message-sending method calls this handler, so a null handler fails at the first
    // message.
    this.handler = handler;
  }

  @Override
  public final String getErrorLogPath() {
    return errorLogPath;
  }

  @Override
  public final void setElapsedTime(String arg0) {
    elapsedTime = arg0;
  }

  @Override
  public final void logEntry(String virname, String path) {
    try {
      // Infection lines go to the error log file, opened in append mode, as a tab-separated
      // timestamp, virus name and path.
      BufferedWriter out = new BufferedWriter(new FileWriter("/mnt/sdcard/Junos Pulse/" + errorLogPath, true));
      try {
        out.write(FileIndex.timestamp() + "\t" + virname + "\t" + path + System.getProperty("line.separator"));
      } finally {
        out.close();
      }
    } catch (IOException e) {
      Log.d("SecurityShield", "log file error" + e.getMessage());
    }
  }

  @Override
  public final void addEntry(LogEntry logEntry) {
    entries.addElement(logEntry);
  }

  @Override
  public final String getScanLogPath() {
    return scanLogPath;
  }

  @Override
  public final void startScanLog(String logPath) {
    // Creates the directory first, because FileWriter cannot create missing parent directories.
    File file = new File("/mnt/sdcard/Junos Pulse/");
    if (!file.exists())
      file.mkdirs();
    logPath = "/mnt/sdcard/Junos Pulse/" + logPath;
    File log = new File(logPath);
    // Deleting and then recreating the file empties any log left from an earlier run, so each
    // run's file starts with only its "Scan started" line.
    log.delete();
    try {
      log.createNewFile();
      BufferedWriter out = new BufferedWriter(new FileWriter(logPath, true));
      try {
        out.write("Scan started: " + FileIndex.timestamp() + System.getProperty("line.separator"));
      } finally {
        out.close();
      }
    } catch (IOException e) {
      Log.d("SecurityShield", "log file error" + e.getMessage());
    }
  }

  @Override
  public final String getVersion() {
    return "4.0.2012.03.27";
  }

  @Override
  public final void logError(String arg0) {
    try {
      BufferedWriter out = new BufferedWriter(new FileWriter("/mnt/sdcard/Junos Pulse/" + errorLogPath, true));
      try {
        out.write(FileIndex.timestamp() + "\t" + arg0 + System.getProperty("line.separator"));
      } finally {
        out.close();
      }
    } catch (IOException e) {
      Log.d("SecurityShield", "log file error" + e.getMessage());
    }
  }

  @Override
  public final int getScannedFiles() {
    return scannedFiles;
  }

  @Override
  public final void printLine(String arg0) {
    // Message code 0 carries a normal line; printError uses code 3 and printReport uses code 2.
    Message message = handler.obtainMessage(0);
    message.getData().putString("msg", arg0);
    handler.sendMessage(message);
  }

  @Override
  public final int getScannedDirectories() {
    return scannedDirectories;
  }

  @Override
  public final void printText(String arg0) {
  }

  @Override
  public final int getSkippedFiles() {
    return skippedFiles;
  }

  @Override
  public final void printError(String arg0) {
    Message message = handler.obtainMessage(3);
    message.getData().putString("msg", arg0);
    handler.sendMessage(message);
  }

  @Override
  public final int getInfectedFiles() {
    return infectedFiles;
  }

  @Override
  public final boolean isSuccessful() {
    return scanSuccessful;
  }

  @Override
  public final Vector getEntries() {
    return entries;
  }

  @Override
  public final void markSuccessful() {
    scanSuccessful = true;
  }

  @Override
  public final void incrementScannedFiles() {
    scannedFiles++;
  }

  @Override
  public final void incrementScannedDirectories() {
    scannedDirectories++;
  }

  @Override
  public final void incrementSkippedFiles() {
    skippedFiles++;
  }

  @Override
  public final void updateInfectedCount() {
    // The infected count is the number of entries added, not a separate tally; buildReport
    // recomputes it the same way.
    infectedFiles = entries.size();
  }

  @Override
  public final void reset() {
    infectedFiles = 0;
    scannedFiles = 0;
    scannedDirectories = 0;
    skippedFiles = 0;
    knownVirusCount = 0;
    // Default file names, relative to the fixed log directory that each writer puts in front of
    // them.
    errorLogPath = "error_log.txt";
    scanLogPath = "scan_log.txt";
    elapsedTime = "unknown";
    entries = new Vector<LogEntry>();
  }

  @Override
  public final void startLogs() {
    startScanLog(errorLogPath);
    startScanLog(scanLogPath);
  }

  @Override
  public final void buildReport() {
    // The known-virus figure is the size of the static DbReader.entries collection at the moment
    // of the call.
    knownVirusCount = DbReader.entries.size();
    statusLine = "Scan completed";
    // The heading reads, for example, "Scan completed successfully: " followed by the timestamp.
    if (scanSuccessful)
      statusLine += " successfully: ";
    else
      statusLine += " abnormally: ";
    infectedFiles = entries.size();
    String lineSep = System.getProperty("line.separator");
    report = new StringBuffer();
    report.append(statusLine + FileIndex.timestamp());
    report.append(lineSep + "Elapsed time: " + elapsedTime);
    report.append(lineSep + "Number of known viruses: " + knownVirusCount);
    report.append(lineSep + "Scanned directories: " + this.scannedDirectories);
    report.append(lineSep + "Scanned files: " + this.scannedFiles);
    report.append(lineSep + "Skipped files: " + this.skippedFiles);
    report.append(lineSep + "Infected files: " + this.infectedFiles);
    report.append(lineSep);
    // Writes one line per entry, file name then virus name, after a blank line; the loop runs up
    // to the entry count just stored in infectedFiles.
    for (int i = 0; i < infectedFiles; i++) {
      report.append(lineSep + entries.elementAt(i).getFileName() + " - " + entries.elementAt(i).getVirusName());
    }

  }

  @Override
  public final void printReport() {
    Message report = handler.obtainMessage(2);
    report.getData().putString("msg", this.report.toString());
    handler.sendMessage(report);
  }

  @Override
  public final void saveReport() {
    try {
      String lineSep = System.getProperty("line.separator");
      // The whole report is appended to the scan log, and only the status line goes to the error
      // log; if the first write fails, the catch skips the second.
      BufferedWriter out = new BufferedWriter(new FileWriter("/mnt/sdcard/Junos Pulse/" + scanLogPath, true));
      try {
        out.write(report.toString());
      } finally {
        out.close();
      }
      out = new BufferedWriter(new FileWriter("/mnt/sdcard/Junos Pulse/" + errorLogPath, true));
      try {
        out.write(statusLine + FileIndex.timestamp() + lineSep);
      } finally {
        out.close();
      }
    } catch (IOException e) {
      Log.d("SecurityShield", scanLogPath + " error" + e.getMessage());
    }

  }

}
