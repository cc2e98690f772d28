/*
 * Decodes images scaled to fit a box and writes bitmaps to files. decodeScaled reads only the size
 * first, decodes with a power-of-two sample size, then scales exactly to fit; saveToFile picks the
 * format from the extension.
 */
package app.util3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * Decodes the image scaled down, keeping its proportions, to fit within maxWidth x maxHeight;
     * null when it cannot be decoded.
     */
    public static Bitmap decodeScaled(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while the halved image still covers the box on both sides. For
        // 4000x3000 into 1000x1000, sample 2 passes (2000, 1500) and sample 4 fails (750 < 1000).
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Continuing the example, min(1000/2000, 1000/1500) = 0.5 gives 1000x750; a scale of 1 or
        // more means it already fits.
        float scale = Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // createScaledBitmap may return the same object, which must then not be recycled.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Writes the bitmap to path, as PNG for a ".png" name and JPEG otherwise; recycles it after
     * when asked. True when written.
     */
    public static boolean saveToFile(Context context, Bitmap bitmap, String path, boolean recycle) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        boolean png = path.toLowerCase().endsWith(".png");
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.exception(e);
            return false;
        } finally {
            // Runs on failure too, so with recycle true the bitmap is unusable afterwards whatever
            // the result.
            if (recycle) {
                bitmap.recycle();
            }
        }
    }
}
