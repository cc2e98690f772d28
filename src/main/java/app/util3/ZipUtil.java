/*
 * Builds and unpacks zip archives with java.util.zip streams. compress walks folders recursively
 * through add, and both directions move bytes through copy's 8 KB buffer. Errors are logged
 * through Logger and reported as false instead of being thrown, and compress also deletes its
 * partly written zip.
 */
package app.util3;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips files and folders, and unzips into a folder. Each returns true on success.
 */
public final class ZipUtil {

    private ZipUtil() {
    }

    /**
     * Zips the given files and folders (folders with their content) into zipPath; each sits at
     * the top of the zip under its own name.
     */
    public static boolean compress(String[] paths, String zipPath) {
        File zipFile = new File(zipPath);
        File parent = zipFile.getParentFile();
        // Missing parent folders are created so that FileOutputStream can open zipPath.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (String path : paths) {
                File file = new File(path);
                if (!file.exists()) {
                    // One missing input aborts the whole zip, and the catch below deletes what was
                    // already written.
                    throw new IOException("not found: " + path);
                }
                // Entry names start from the file's own name, so "/a/dir" becomes the entries
                // "dir/" and "dir/x.txt".
                add(out, file, file.getName());
            }
            return true;
        } catch (IOException e) {
            Logger.exception(e);
            zipFile.delete();
            return false;
        }
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // The trailing '/' marks a directory entry, which keeps empty folders in the zip.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            // listFiles gives null for a folder that cannot be read, and such a folder stays as an
            // empty entry.
            if (children != null) {
                for (File child : children) {
                    add(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        out.closeEntry();
    }

    /**
     * Unzips into destDir; an entry whose path would leave destDir fails the whole unzip.
     */
    public static boolean unzip(String zipPath, String destDir) {
        File dir = new File(destDir);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            // The separator is appended so that a sibling such as "/data/out2" does not pass the
            // prefix check for "/data/out".
            String base = dir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                // Canonical paths resolve "..", so an entry such as "../x" lands outside base and
                // is refused.
                if (!target.getCanonicalPath().startsWith(base)) {
                    throw new IOException("entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // Directory entries only create folders. File entries create their own parents
                    // below, since a zip need not list folders before their files.
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    // copy reads only up to the end of the current entry, where ZipInputStream
                    // returns -1. The zip stream stays open for the next entry while the file
                    // stream closes.
                    copy(in, out);
                }
            }
            return true;
        } catch (IOException e) {
            Logger.exception(e);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
