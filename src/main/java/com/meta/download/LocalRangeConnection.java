/*
 * Presents a local file as a URLConnection, so code written for HTTP range downloads can read from
 * disk. The byte range starts as the whole file and is replaced whenever a Range request property
 * is set. getStatusCode answers as an HTTP server would for that range. copyTo copies exactly
 * those bytes from the given RandomAccessFile into a target at the same offset. Reading through
 * getInputStream is not supported.
 */
package com.meta.download;

import io.mmap.MappedFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class LocalRangeConnection extends URLConnection {

    /**
     * Both bounds are inclusive: start 0 and end 99 cover 100 bytes, which is why lengths are
     * computed as end + 1 - start.
     */
    private static class ByteRange {
        ByteRange(long start, long end) {
            this.start = start;
            this.end = end;
        }

        ByteRange() {
            this(0, 0);
        }

        long start;
        long end;
    }

    private ByteRange range;
    private final RandomAccessFile localFile;
    private final File file;

    /**
     * Any parse failure surfaces as an unchecked RuntimeException carrying the text that failed.
     */
    private Long parseLong(String val) {
        try {
            return Long.parseLong(val);
        } catch (Throwable e) {
            throw new RuntimeException(val, e);
        }
    }

    /**
     * For an empty or missing file, File.length is 0, so the initial range is 0..-1 with a length
     * of 0.
     */
    protected LocalRangeConnection(URL url, RandomAccessFile localFile) {
        super(url);
        this.localFile = localFile;
        file = new File(url.getFile());
        range = new ByteRange(0, file.length() - 1);
    }

    /**
     * Throws when the range reaches past the end of the file. With a Range header set it answers
     * 206. Without one it answers 200 when the range ends at the file's last byte, and 500
     * otherwise. On a 100-byte file with no header, range 0..99 gives 200.
     */
    int getStatusCode() throws IOException {

        if (range == null) {
            return file.exists() ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_NOT_FOUND;
        } else if (range.end + 1 > file.length()) {
            throw new IOException("out of range " + (range.end - 1) + ", max is " + file.length());
        }

        if (getRequestProperty("Range") != null) {
            return HttpURLConnection.HTTP_PARTIAL;
        } else if (range.end + 1 == file.length()) {
            return HttpURLConnection.HTTP_OK;
        } else {
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
    }

    /**
     * Source and target positions are both range.start, so the target must be laid out like the
     * local file: bytes 10..19 land at 10..19.
     */
    public void copyTo(RandomAccessFile target) throws IOException {
        MappedFileUtils.copy(localFile.getChannel(), range.start, target.getChannel(), range.start, range.end + 1 - range.start);
    }


    @Override
    public void connect() {

    }

    @Override
    public int getContentLength() {
        // Narrowing to int wraps for ranges longer than Integer.MAX_VALUE; getContentLengthLong
        // returns the full value.
        return (int) (range.end + 1 - range.start);
    }

    @Override
    public long getContentLengthLong() {
        return range.end + 1 - range.start;
    }

    @Deprecated
    @Override
    public synchronized InputStream getInputStream() {
        throw new RuntimeException("use copyTo");
    }

    /**
     * Serves as a fallback store when the superclass returns null for a field.
     */
    private final Map<String, String> requestProperties = new ConcurrentHashMap<>();

    @Override
    public String getRequestProperty(String field) {
        String value = super.getRequestProperty(field);
        if (value == null) {
            return requestProperties.get(field);
        } else {
            return value;
        }
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        super.setRequestProperty(field, newValue);
        // expects "bytes=<start>-<end>"
        if ("Range".equals(field)) {
            range = new ByteRange();
            String[] split = newValue.split("-");
            // substring(6) drops the "bytes=" prefix, so "bytes=100-199" gives start 100 and end
            // 199, a 100-byte range. An open end such as "bytes=100-" splits into one element and
            // fails at split[1].
            range.start = parseLong(split[0].substring(6));
            range.end = parseLong(split[1]);
        }
        requestProperties.put(field, newValue);
    }
}
