package app.util3;

import app.util2.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 of texts and files (lower-case hex), and the copy and move of save files.
 */
public final class FileHasher {

    private FileHasher() {
    }

    public static String hash(String text) {
        return Md5Util.MD5_DIGESTER.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The MD5 of the file's content, or null when it does not exist or cannot be read.
     */
    public static String hashFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return Md5Util.bytesToHex(digest.digest());
        } catch (Exception e) {
            Logger.exception(e);
            return null;
        }
    }

    /**
     * Moves source to dest, by renaming or else by copying and deleting the source.
     */
    public static boolean renameWithSuffix(File source, File dest) {
        if (source == null || dest == null || !source.isFile()) {
            return false;
        }
        if (dest.exists()) {
            dest.delete();
        }
        if (source.renameTo(dest)) {
            return true;
        }
        if (copyFile(source, dest)) {
            source.delete();
            return true;
        }
        return false;
    }

    /**
     * Copies source to dest (the source stays); true when dest holds the copy.
     */
    public static boolean copyFile(File source, File dest) {
        if (source == null || dest == null || !source.isFile()) {
            return false;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Logger.exception(e);
            return false;
        }
    }
}
