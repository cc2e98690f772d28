package base.sdk.app.core.download.callback;

import java.util.Set;

/**
 * Receives the names of the zip entries the ChunkFilter accepted.
 */
public interface ChangeListener {
    void onChange(Set<String> names);
}
