package net.jalnero.gtc.ave.log;

import java.util.Vector;

/**
 * This class provides the framework for handling various error logging facilities. To
 * provide a particular logging tactic, simply extend this class and register the
 * new concrete logging facility using the method ScanLog.setLogger
 * <p>
 */
public abstract class Logger {
    /**
     * path to error log
     */
    protected static String errorLogPath;
    /**
     * path to scan log
     */
    protected static String scanLogPath;
    /**
     * number of scanned files
     */
    protected static int scannedFiles;
    /**
     * number of scanned directories
     */
    protected static int scannedDirectories;
    /**
     * number of skipped files
     */
    protected static int skippedFiles;
    /**
     * number of infected files
     */
    protected static int infectedFiles;
    /**
     * number of known viruses
     */
    protected static int knownVirusCount;
    /**
     * log entries
     */
    protected static Vector<LogEntry> entries;
    /**
     * indicates running status
     */
    private static String status;
    /**
     * elapsed time
     */
    protected String elapsedTime;
    /**
     * run state
     */
    protected boolean scanSuccessful;

    /**
     * gets error log path
     *
     * @return String path
     */
    public abstract String getErrorLogPath();

    /**
     * sets run time value
     *
     * @param String elapsed time
     */
    public abstract void setElapsedTime(String elapsed);

    /**
     * Logs a particular directory path and viral signature name if present in the
     * path
     *
     * @param String directory path . A string containing the file absolute path, e.g. C:/ will represent
     * root directory on a windows machine.
     * @param String virus name.
     */
    public abstract void logEntry(String folder, String virusName);

    /**
     * adds log entry
     *
     * @param entry
     */
    public abstract void addEntry(LogEntry entry);

    /**
     * gets scan log path
     *
     * @return String log file
     */
    public abstract String getScanLogPath();

    /**
     * starts scan log
     *
     * @param String path to log file
     */
    public abstract void startScanLog(String logPath);

    /**
     * gets current API version
     *
     * @return
     */
    public abstract String getVersion();

    /**
     * Logs an event
     *
     * @param String message the message to the log
     */
    public abstract void logError(String event);

    /**
     * gets scanned file count
     *
     * @return
     */
    public abstract int getScannedFiles();

    /**
     * Prints a line to std out
     */
    public abstract void printLine(String message);

    /**
     * The counters behind these getters are static fields, so every Logger instance shares them.
     */
    public abstract int getScannedDirectories();

    /**
     * In FileLogger this is the counterpart of printLine, with no trailing line break.
     */
    public abstract void printText(String message);

    public abstract int getSkippedFiles();

    public abstract void printError(String message);

    public abstract int getInfectedFiles();

    /**
     * Reports the flag set by markSuccessful. This flag is per instance, unlike the static
     * counters.
     */
    public abstract boolean isSuccessful();

    public abstract Vector getEntries();

    public abstract void markSuccessful();

    public abstract void incrementScannedFiles();

    public abstract void incrementScannedDirectories();

    public abstract void incrementSkippedFiles();

    /**
     * FileLogger sets the count from the entry list rather than incrementing it, so repeated calls
     * give the same result.
     */
    public abstract void updateInfectedCount();

    /**
     * Expected before other calls. In FileLogger it sets the log paths and creates the entry list,
     * which are null until then.
     */
    public abstract void reset();

    public abstract void startLogs();

    /**
     * buildReport prepares the text that printReport and saveReport write, so it must come first.
     */
    public abstract void buildReport();

    public abstract void printReport();

    public abstract void saveReport();
}
