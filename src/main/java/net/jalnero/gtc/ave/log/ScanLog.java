package net.jalnero.gtc.ave.log;

import java.util.Vector;

/**
 * This class is for handling the logging of various infection report
 */
public final class ScanLog {
    /**
     * Every method forwards here, so setLogger must be called before any of them. Until then each
     * call throws NullPointerException.
     */
    private static Logger logger = null;

    public static void reset() {
        logger.reset();
    }

    /**
     * Logs all error message
     *
     * @param message
     */
    public static void logError(String message) {
        logger.logError(message);
    }

    /**
     * Logs any event that is pertinent to recording system status
     *
     * @param folder
     * @param virusName
     */
    public static void logEntry(String folder, String virusName) {
        logger.logEntry(folder, virusName);
    }

    /**
     * sets logger
     *
     * @param nLogger
     */
    public static void setLogger(Logger nLogger) {
        // Replaces the logger for all callers. The counters live in static Logger fields and carry
        // over to the new logger.
        logger = nLogger;
    }

    /**
     * adds an abstract tuple to the log: this is generally some form of
     * directory path with a reference to the corresponding viral signature
     */
    public static void addEntry(LogEntry entry) {
        // With FileLogger this appends to the entry list, which exists only after reset.
        logger.addEntry(entry);
    }

    /**
     * starts logs
     */
    public static void startLogs() {
        // With FileLogger this truncates both the error log and the scan log.
        logger.startLogs();
    }

    /**
     * Prints a line to std out
     */
    public static void printLine(String message) {
        logger.printLine(message);
    }

    /**
     * buids report
     */
    public static void buildReport() {
        logger.buildReport();
    }

    public static void printError(String error) {
        logger.printError(error);
    }

    /**
     * print summarized report
     */
    public static void printReport() {
        logger.printReport();
    }

    public static void setElapsedTime(String elaspedTime) {
        logger.setElapsedTime(elaspedTime);
    }

    /**
     * save report under defined parameters
     */
    public static void saveReport() {
        logger.saveReport();
    }

    /**
     * starts scan log
     */
    private static void startScanLog(String path) {
        logger.startScanLog(path);
    }

    public static void markSuccessful() {
        logger.markSuccessful();
    }

    /**
     * print to screen
     *
     * @param java.lang.String log out put
     */
    private static void printText(String message) {
        logger.printText(message);
    }

    public static void incrementScannedFiles() {
        logger.incrementScannedFiles();
    }

    public static void incrementScannedDirectories() {
        logger.incrementScannedDirectories();
    }

    public static void incrementSkippedFiles() {
        logger.incrementSkippedFiles();
    }

    /**
     * Call after entries are added, since the count is taken from the entry list.
     */
    public static void updateInfectedCount() {
        logger.updateInfectedCount();
    }

    public static int getScannedFiles() {
        return logger.getScannedFiles();
    }

    public static int getSkippedFiles() {
        return logger.getSkippedFiles();
    }

    public static int getInfectedFiles() {
        return logger.getInfectedFiles();
    }

    /**
     * With FileLogger this is the live entry list itself, not a copy.
     */
    public static Vector getEntries() {
        return logger.getEntries();
    }

    private static int getScannedDirectories() {
        return logger.getScannedDirectories();
    }

    private static boolean isSuccessful() {
        return logger.isSuccessful();
    }

    private static String getErrorLogPath() {
        return logger.getErrorLogPath();
    }

    private static String getScanLogPath() {
        return logger.getScanLogPath();
    }

    private static String getVersion() {
        return logger.getVersion();
    }
}
