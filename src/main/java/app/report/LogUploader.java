package app.report;

/**
 * Sends one collected log file, as the collector's JSON text, to wherever logs are kept.
 */
public interface LogUploader {

    /**
     * @return true when the log arrived, so the collector may delete the file
     */
    boolean logCollect(String json);
}
