/*
 * Gives each installation a random UUID, stored in the app's files directory and cached in memory
 * for the life of the process.
 */
package app.util3;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public final class InstallationIdUtil {

    private static String cachedId;

    public synchronized static String getInstallationId(Context context) {
        // The method is synchronized, so concurrent first calls cannot each create and write an
        // id. After the first call, the cached value is returned without touching the disk.
        if (cachedId == null) {
            File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                // The file is written only when it is missing, so the id stays the same across
                // launches until the app data is cleared.
                if (!installation.exists()) writeFile(installation);
                cachedId = readFile(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return cachedId;
    }

    private static String readFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }
}
