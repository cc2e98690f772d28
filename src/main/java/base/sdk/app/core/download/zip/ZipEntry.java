package base.sdk.app.core.download.zip;

/**
 * One entry of a zip's central directory and the bytes it takes in the archive: [start, end) runs
 * from its local header to the next entry's local header (or the central directory).
 */
public class ZipEntry {
    public final String name;
    public final long start;
    public final long end;

    public ZipEntry(String name, long start, long end) {
        this.name = name;
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString() {
        return name + " [" + start + "-" + end + "]";
    }
}
