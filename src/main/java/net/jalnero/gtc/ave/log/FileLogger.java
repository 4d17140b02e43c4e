/*
 * Records the progress of a scan and reports its results on the console and in two text files: an
 * error log and a scan log. The intended order of calls is as follows. First, reset sets the file
 * paths and zeroes the counters. Next, startLogs truncates both files, and during the scan the
 * increment methods, addEntry, logEntry and logError record progress. Then buildReport assembles
 * the text, and finally printReport or saveReport outputs it. The counters, paths and entry list
 * are static fields inherited from Logger, so every Logger instance shares them. File errors are
 * printed to standard output rather than thrown.
 */
package net.jalnero.gtc.ave.log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;
import net.jalnero.gtc.ave.db.DbReader;
import net.jalnero.gtc.ave.util.FileIndex;

/**
 * This class provides a file based logging facility.
 * <p/>
 * To extend and plug-in new logging processors, simply extend Logger and
 * implement the logging method. You can then register the new concrete logging
 * facility using the method ScanLog.setLogger
 */
public final class FileLogger extends Logger {
    /**
     * Status prefix set by buildReport and reused by saveReport for the error log line.
     */
    private String statusMessage;
    /**
     * Built by buildReport and read by printReport and saveReport, so buildReport must run before
     * either of them.
     */
    private StringBuffer entryDetails;
    private StringBuffer summaryReport;

    /**
     * gets error log path
     */
    @Override
    public final String getErrorLogPath() {
        return errorLogPath;
    }

    @Override
    public final void setElapsedTime(String etime) {
        this.elapsedTime = etime;
    }

    @Override
    public final void logEntry(String folder, String virusName) {
        try {
			/*
			 * open log file in append mode .
			 */
            FileWriter out = new FileWriter(errorLogPath, true);

			/*
			 * log entry pointing to the affected folder and the identified viral
			 * signature
			 */
            try {
                // Writes one tab-separated line: timestamp, folder, virus name. The file is opened
                // and closed on every call, so each line reaches disk before the method returns.
                out.write(FileIndex.timestamp() + "\t" + folder + "\t" + virusName + System.getProperty("line.separator"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            System.out.println(
                    "log file error" + e.getMessage());
        }
    }

    @Override
    public final void addEntry(LogEntry entry) {
        // entries stays null until reset assigns a new Vector, so reset must run before any entry
        // is added.
        entries.add(entry);
    }

    @Override
    public final String getScanLogPath() {
        return scanLogPath;
    }

    @Override
    public final void startScanLog(String logPath) {
        try {
            /*
             * open log, replacing any previous content
             */
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(logPath));

            try {
                // The FileWriter opened without the append flag clears any earlier content, so
                // only this header line remains in the file.
                bufferedWriter.write("Scan started: " + FileIndex.timestamp()
                        + System.getProperty("line.separator"));
            } finally {
                bufferedWriter.close();
            }
        } catch (IOException e) {
            System.out.println(
                    "log file error" + e.getMessage());
        }
    }

    @Override
    public final String getVersion() {
        return "\u0034\u002E\u0030\u002E\u0032\u0030\u0031\u0032\u002E\u0030\u0033\u002E\u0032\u0037";
    }

    @Override
    public final void logError(String event) {
        try {
			/*
			 * open log file in append mode .
			 */
            FileWriter out = new FileWriter(errorLogPath, true);
            try {
                // Same format as logEntry, but with a single message column after the timestamp.
                out.write(FileIndex.timestamp() + "\t" + event
                        + System.getProperty("line.separator"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            System.out.println(
                    "log file error" + e.getMessage());
        }
    }

    @Override
    public final int getScannedFiles() {
        return scannedFiles;
    }

    @Override
    public final void printLine(String message) {
        System.out.println(message);
    }

    @Override
    public final int getScannedDirectories() {
        return scannedDirectories;
    }

    @Override
    public final void printText(String message) {
        System.out.print(message);
    }

    @Override
    public final int getSkippedFiles() {
        return skippedFiles;
    }

    @Override
    public final void printError(String error) {
        System.err.println(error);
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
        this.scanSuccessful = true;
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
        // The infected count is derived from the number of recorded entries, not counted
        // separately. For example, three addEntry calls give 3.
        infectedFiles = entries.size();
    }

    @Override
    public final void reset() {
        // scanSuccessful is cleared here, so a success flag does not carry into the next run. The
        // paths are relative and resolve against the working directory.
        scanSuccessful = false;
        infectedFiles = 0;
        scannedFiles = 0;
        scannedDirectories = 0;
        skippedFiles = 0;
        knownVirusCount = 0;
        errorLogPath = "error_log.txt";
        scanLogPath = "scan_log.txt";
        elapsedTime = "unknown";
        entries = new Vector();
    }

    /**
     * startLogs
     */
    @Override
    public final void startLogs() {
        // Both files are truncated and given a "Scan started" header. The paths are assigned only
        // by reset, so reset must come first.
        startScanLog(errorLogPath);
        startScanLog(scanLogPath);
    }

    @Override
    public final void buildReport() {
        // The known-virus count is read fresh from the signature database each time the report is
        // built.
        knownVirusCount = DbReader.entries.size();

        statusMessage = "Scan completed";
        if (scanSuccessful) {
            // The timestamp is appended to this text later, producing, for example, "Scan
            // completed successfully: " followed by the time.
            statusMessage += " successfully: ";
        } else {
            statusMessage += " abnormally: ";
        }

        // Recomputed here so the report is correct even if updateInfectedCount was never called.
        infectedFiles = entries.size();

        String lineSeparator = System.getProperty("line.separator");

		/*
		 * first build detailled entry list
		 */
        entryDetails = new StringBuffer();

        for (int i = 0; i < infectedFiles; i++) {
            // Each entry is preceded by a line separator. Two entries give "\nA - V1\nB - V2", and
            // an empty list gives an empty string.
            entryDetails.append(lineSeparator + ((LogEntry)
                    entries.elementAt(i)).getFileName() + " - "
                    + ((LogEntry) entries.elementAt(i)).getVirusName());
        }
        /*
		 * then summarized report
		 */

        summaryReport = new StringBuffer();
        summaryReport.append(statusMessage + FileIndex.timestamp());
        summaryReport.append(lineSeparator + "Elapsed time: " + elapsedTime);
        summaryReport.append(lineSeparator + "Number of known viruses: "
                + knownVirusCount);
        summaryReport.append(lineSeparator + "Scanned directories: "
                + scannedDirectories);
        summaryReport.append(lineSeparator + "Scanned files: "
                + scannedFiles);
        summaryReport.append(lineSeparator + "Skipped files: " + skippedFiles);
        summaryReport.append(lineSeparator + "Infected files: " + infectedFiles);

        // The trailing separator ends the summary's last line, so the entry details written after
        // it in saveReport start on their own lines.
        summaryReport.append(lineSeparator);
    }

    @Override
    public final void printReport() {
        System.out.println(entryDetails.toString());
        System.out.println(summaryReport.toString());
    }

    @Override
    public final void saveReport() {
        String lineSeparator = System.getProperty("line.separator");

        try {
			/*
			 * scan results
			 */
            BufferedWriter buffer = new BufferedWriter(new FileWriter(scanLogPath, true));
            try {
			/*
			 * write summarized report
			 */
                buffer.write(summaryReport.toString());

			/*
			 * write returned entries if any
			 */
                buffer.write(entryDetails.toString());
            } finally {
                buffer.close();
            }

			/*
			 * error log
			 */
            BufferedWriter errorBuffer = new BufferedWriter(new FileWriter(errorLogPath, true));
            try {
                // Only the one-line status is appended to the error log; the counts and entry
                // details go to the scan log.
                errorBuffer.write(statusMessage + FileIndex.timestamp() + lineSeparator);
            } finally {
                errorBuffer.close();
            }
        } catch (IOException e) {
            System.out.println(
                    "log file error" + e.getMessage());
        }
    }
}
