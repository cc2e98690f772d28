/*
 * Runnable that performs one log collection for a collector and passes any exception to LogWriter
 * instead of letting it end the thread.
 */
package app.logging;

public final class LogUploadTask implements Runnable {

    public final LogCollector collector;

    public LogUploadTask(LogCollector collector) {
        this.collector = collector;
    }

    @Override
    public final void run() {
        try {
            LogCollector.runCollect(collector);
        } catch (Exception e) {
            LogWriter.logException(e);
        }
    }
}
