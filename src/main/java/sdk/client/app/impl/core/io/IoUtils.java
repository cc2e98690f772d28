package sdk.client.app.impl.core.io;

import java.io.Closeable;

public class IoUtils {

    /**
     * Closes the stream or file, ignoring null and any error on close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }
}
