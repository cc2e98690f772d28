package base.sdk.app.core.download.callback;

import java.io.File;

/**
 * Called after the entries located to file have been rebuilt into it.
 */
public interface FileRebuilder {
    void rebuild(File file);
}
