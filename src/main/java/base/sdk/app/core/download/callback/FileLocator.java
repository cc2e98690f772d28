package base.sdk.app.core.download.callback;

import java.io.File;

/**
 * Gives the file a zip entry is to be rebuilt into, or null to rebuild nothing for it.
 */
public interface FileLocator {
    File locate(String name);
}
