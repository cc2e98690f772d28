/*
 * Reads one file under a directory whole into memory and decodes it as UTF-8, returning an empty
 * string when the path is not a regular file or any read fails.
 */
package app.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a log file of the log directory as text.
 */
public class LogFileReader {

    /**
     * @return the file's text, or "" when it cannot be read
     */
    public static String readLog(String dir, String name) {
        File file = new File(dir, name);
        // A directory or a missing path returns an empty string without opening anything.
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The whole file is held in memory before decoding, so a large log costs as much heap.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
