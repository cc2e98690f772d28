package shared.base.core.common.kit.file;

import java.io.File;
import java.io.IOException;

/**
 * Gets a file ready to be written: creates its parent directories and the file itself.
 */
public class FilePreparer {

    /**
     * Returns true when file exists as a writable regular file afterwards.
     */
    public static boolean prepare(File file) {
        if (file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
            return false;
        }
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            return false;
        }
        return file.isFile() && file.canWrite();
    }
}
