package net.jalnero.gtc.ave.log;

/**
 * This represents an individual virus log record
 *
 */
public final class LogEntry {
    /*
     * The severity level of this virus instance
     */
    private final int severity;
    /**
     * virus file name
     */
    private final String fileName;
    /*
     * The virus name
     */
    private final String virusName;

    /**
     * Creates an entry for a file with a severity level and an unspecified virus name
     *
     */
    private LogEntry(String fName, int severity) {
        // The virus name is fixed to "unspecified". Only this constructor can set a severity other
        // than 0.
        this.fileName = fName;
        this.severity = severity;
        virusName = "unspecified";
    }

    /**
     * Creates an entry for a file and the virus found in it
     *
     */
    public LogEntry(String fName, String vName) {
        this.fileName = fName;
        this.virusName = vName;
        this.severity = 0;
    }

    public final String getFileName() {
        return fileName;
    }

    public final String getVirusName() {
        return virusName;
    }
}
