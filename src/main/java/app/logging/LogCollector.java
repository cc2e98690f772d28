/*
 * Uploads the newest finished log file from a directory, then deletes the older files.
 * startCollect runs the work on a new thread through LogUploadTask. collectLogs is synchronized,
 * so two runs on one collector do not interleave. File names are sorted as strings, so names in
 * the yyyyMMdd.log form sort oldest first, and today's file ends up last and is skipped.
 */
package app.logging;

import app.common.LogFileReader;
import app.report.LogUploader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogCollector {

    public File logDir = null;
    public LogUploader logUploader = null;

    public LogCollector(final String logDir, LogUploader logUploader) {
        this.logDir = new File(logDir);
        this.logUploader = logUploader;
    }

    public static String buildErrorJson(final String error) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "id");
            jsonObject.put("error", error);
        } catch (Exception e) {
            // A JSON failure yields an empty string, which is still passed on to the uploader.
            return "";
        }
        return jsonObject.toString();
    }

    public final void startCollect() {
        new Thread(new LogUploadTask(this)).start();
    }

    public static void runCollect(LogCollector logCollector) throws JSONException {
        logCollector.collectLogs();
    }

    private synchronized void collectLogs() throws JSONException {
        if(null == logDir) {
            return;
        }
        if(!logDir.exists()) {
            return;
        }
        if(!logDir.isDirectory()) {
            return;
        }

        String[] fileList = logDir.list();
        if(0 == fileList.length) {
            return;
        }

        List<String> sortedFileList = new ArrayList<String>();
        for(String file: fileList) {
            sortedFileList.add(file);
        }

        Collections.sort(sortedFileList);
        String latest = sortedFileList.get(sortedFileList.size() - 1);
        int len = sortedFileList.size();

        // Today's file name, in the same form as the stored logs, used to detect the file that is
        // still being written.
        String date = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()) + ".log";

        // today's log is still being written, so upload the previous one instead
        if(latest.equals(date)) {
            // When today's file is the only one, there is no finished log to upload.
            if(sortedFileList.size() < 2) {
                return;
            }

            latest = sortedFileList.get(sortedFileList.size() - 2);
            len = len - 1;
        }

        String latestLog = LogFileReader.readLog(logDir.getAbsolutePath(), latest);
        String error = buildErrorJson(latestLog);
        boolean result = logUploader.logCollect(error);
        if(!result) {
            // On a failed upload, len drops by one so that the file just read survives the delete
            // loop.
            len = len - 1;
        }

        int i;
        // Deletes the first len sorted files. Example: with three files whose last is today's, len
        // becomes 2 and latest is the second file. A successful upload deletes the first two, a
        // failed one deletes only the first, and today's file is kept either way.
        for(i = 0; i < len; i++) {
            File file = new File(logDir, sortedFileList.get(i));
            file.delete();
        }
    }
}
