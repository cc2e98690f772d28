package base.sdk.app.core.download.callback;

/**
 * Says whether a zip entry, by name, is already present; the accepted names are passed to the
 * ChangeListener.
 */
public interface ChunkFilter {
    boolean accept(String name);
}
