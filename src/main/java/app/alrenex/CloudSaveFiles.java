/*
 * Manages cloud-save files: it resolves the save and temporary directories, packs a source file
 * into a zip or a plain copy, and later restores that file into the save directory.
 * compressArchive returns the process type it used, "compress" or "suffix", and processFile takes
 * that same value back to choose between unzipping and renaming. Every file name goes through
 * resolveInDir, so a name that leads outside its directory throws IllegalArgumentException instead
 * of producing a path.
 */
package app.alrenex;

import app.util3.AppContext;
import app.util3.FileHasher;
import app.util3.Logger;
import app.util3.ZipUtil;

import java.io.File;
import java.io.IOException;

public class CloudSaveFiles {

    public static File getCloudSaveDir() {
        return getOrCreateDir("cloudsave");
    }

    public static File getTmpDir() {
        return getOrCreateDir("cloudsave_tmp");
    }

    public static File getOrCreateDir(String name) {
        // Falls back to the app's internal files directory when no external directory is
        // available, then creates the directory if it is absent.
        File dir = AppContext.getContext().getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(AppContext.getContext().getFilesDir(), name);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getArchiveCacheFile(String realFileName) {
        File dir = getTmpDir();
        return resolveInDir(dir, realFileName + ".zip");
    }

    public static File getCoverCacheFile(String realFileName) {
        File dir = getTmpDir();
        return resolveInDir(dir, realFileName + ".jpg");
    }

    public static File processFile(File sourceFile, String realFileName, String processType) {
        File dir = getCloudSaveDir();
        File destFile = resolveInDir(dir, realFileName);
        File result = sourceFile;
        if ("compress".equals(processType)) {
            // Unzips into the parent of destFile, so the archive's entries land beside the
            // resolved name rather than inside it.
            boolean success = ZipUtil.unzip(sourceFile.getAbsolutePath(), destFile.getParent());
            Logger.log("解压结果：" + success + ", destFile=" + destFile);
            result = destFile;
        } else if ("suffix".equals(processType)) {
            Logger.log("重命名结果：" + FileHasher.renameWithSuffix(sourceFile, destFile) + ", destFile=" + destFile);
            result = destFile;
        }
        // Any other process type, null included, returns the source file unchanged.
        return result;
    }

    private static File resolveInDir(File dir, String name) {
        File file = new File(dir, name);
        try {
            String base = dir.getCanonicalPath() + File.separator;
            // The trailing separator on base makes this a true containment check: a name such as
            // "../x" fails, and so does a file in the sibling cloudsave_tmp directory when checked
            // against cloudsave.
            if (file.getCanonicalPath().startsWith(base)) {
                return file;
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid file name: " + name, e);
        }
        throw new IllegalArgumentException("Invalid file name: " + name);
    }

    public static String compressArchive(File sourceFile, File destFile) {
        String[] sourcePath = {sourceFile.getAbsolutePath()};
        boolean success = ZipUtil.compress(sourcePath, destFile.getAbsolutePath());
        if (success) {
            return "compress";
        }
        // Falls back to a plain copy when zipping fails, and a null return means neither step
        // worked.
        boolean copied = FileHasher.copyFile(sourceFile, destFile);
        if (copied) {
            return "suffix";
        }
        return null;
    }
}
