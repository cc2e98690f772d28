package base.sdk.app.core.download.callback;

/**
 * Weighs a zip entry by name. A negative value leaves the entry out of the download plan, and only
 * entries above 0 are handed to the ChunkWriter; higher values are fetched first.
 */
public interface SizeLimiter {
    int sizeOf(String name);
}
