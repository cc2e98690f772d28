/*
 * Appends single-line entries to one configured log file. Each line starts with the configured
 * header, followed by its items separated by ", ". configure must first set a non-empty file name
 * and header; until then every write is dropped. All methods synchronize on the class, so lines
 * from different threads do not interleave.
 */
package app.logging;

import app.util3.StringUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public final class LogWriter {

    public static String logDir = "";
    public static String logFileName = "";
    public static String logHeader = "";

    public static synchronized void writeLog(String log){
        List<String> logItem = new ArrayList<>();
        logItem.add(log);
        appendToFile(logItem);
    }

    public static synchronized void configure(String logDir, String logFileName, String logHeader){
        LogWriter.logDir = logDir;
        LogWriter.logFileName = logFileName;
        LogWriter.logHeader = logHeader;
    }

    public static synchronized void logException(Throwable e){
        List<String> logItems = new ArrayList<>();
        String info = "";

        // A null throwable still writes a line, with an empty item after the header.
        if(null != e) {
            StringWriter stringWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stringWriter));
            info = stringWriter.toString();
        }
        logItems.add(info);
        appendToFile(logItems);
    }

    public synchronized static void appendToFile(List<String> logItems) {
        if(StringUtil.isEmpty(logFileName)) {
            return;
        }

        if(StringUtil.isEmpty(logHeader)){
            return;
        }

        StringBuffer logBuffer = new StringBuffer();
        logBuffer.append(logHeader);

        for (String logItem : logItems) {
            logBuffer.append(", " + logItem);
        }
        logBuffer.append("\n");

        try {
            File dir = new File(logDir);
            // Creates the directory and the file on first use, so configure only needs to supply
            // the path.
            if(!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(logDir, logFileName);
            if(!file.exists()) {
                file.createNewFile();
            }

            /* Limit 50k */
            if((file.length() + logBuffer.length()) <= (50 * 1024)) {
                // Appends while the file length plus the new line's character count stays within
                // 50 KiB.
                FileWriter fw = new FileWriter(file, true);
                fw.write(logBuffer.toString());
                fw.flush();
                fw.close();
            }
            else {
                // Otherwise the file is truncated and restarted with only the new line. For
                // example, a 51,190-byte file plus a 20-character line totals 51,210, which is
                // above 51,200, so the older content is discarded.
                FileWriter fw = new FileWriter(file);
                fw.write(logBuffer.toString());
                fw.flush();
                fw.close();
            }
        } catch (Exception e) {
        }
    }

}
