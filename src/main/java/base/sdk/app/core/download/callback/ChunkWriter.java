package base.sdk.app.core.download.callback;

/**
 * Called when every byte of a zip entry, [start, end) of the temp file, has been downloaded.
 */
public interface ChunkWriter {
    void write(String name, long start, long end);
}
