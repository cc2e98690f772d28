/*
 * Holds fixed image URLs for cut-out backgrounds keyed by colour, plus a list of image URLs to
 * load ahead of use. The constructor fills the colour map with a key for each of five background
 * types, then appends those same URLs to the preload list. As a result, preloadImages covers the
 * nine listed images and the five backgrounds. getBackgroundUrl rebuilds the key from the colour
 * name it is given.
 */
package app.account;

import app.util3.ImageLoader;
import com.meta.android.mpg.tool.dordarex.data.model.CutOutAssetBackgroundType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CutOutBackgroundManager {

    /**
     * Keys are the prefix plus the lower-cased type name, so BLUE is stored under the prefix
     * followed by blue.
     */
    private Map<String, String> backgroundUrls;
    private List<String> imageUrls;

    private CutOutBackgroundManager() {
        imageUrls = new ArrayList<>();
        backgroundUrls = new HashMap<>();

        backgroundUrls.put("mpg_ai_cut_bg_" + CutOutAssetBackgroundType.BLUE.name().toLowerCase(), "https://cdn.assets.example/online/ygnOOA7jNyTX1703666322284.png");
        backgroundUrls.put("mpg_ai_cut_bg_" + CutOutAssetBackgroundType.PINK.name().toLowerCase(), "https://cdn.assets.example/online/aFN8iEl0nHhv1703666408311.png");
        backgroundUrls.put("mpg_ai_cut_bg_" + CutOutAssetBackgroundType.YELLOW.name().toLowerCase(), "https://cdn.assets.example/online/EObC84aJmia41703666433781.png");
        backgroundUrls.put("mpg_ai_cut_bg_" + CutOutAssetBackgroundType.GREEN.name().toLowerCase(), "https://cdn.assets.example/online/Yvos8ogTacoR1703666379362.png");
        backgroundUrls.put("mpg_ai_cut_bg_" + CutOutAssetBackgroundType.PURPLE.name().toLowerCase(), "https://cdn.assets.example/online/h7fn7lHdl1YM1703666422289.png");

        // image-asset
        imageUrls.add("https://cdn.assets.example/online/wa1sijQjkcs81703570501509.png");
        imageUrls.add("https://cdn.assets.example/online/gHnZCedk4dSk1703570542690.png");
        imageUrls.add("https://cdn.assets.example/online/lQwrlDUALhwr1703570371457.png");
        imageUrls.add("https://cdn.assets.example/online/3XobquTc5Awh1703570411954.png");
        imageUrls.add("https://cdn.assets.example/online/wXCPwftYPmKa1703570458182.png");
        imageUrls.add("https://cdn.assets.example/online/VgxMpWDMjWQa1703570482960.png");

        imageUrls.add("https://cdn.assets.example/online/wwp8QEJCfpNK1703570216137.png");
        imageUrls.add("https://cdn.assets.example/online/kw0VThma5rAm1703570305088.png");
        imageUrls.add("https://cdn.assets.example/online/KBxopP4ttogY1703570267058.gif");

        // Added after the map is filled, so the HashMap's iteration order sets the order of these
        // five entries.
        imageUrls.addAll(backgroundUrls.values());
    }

    public static CutOutBackgroundManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 单例容器
     */
    private static class Holder {
        private static final CutOutBackgroundManager INSTANCE = new CutOutBackgroundManager();
    }

    /**
     * Lower-cases the argument, so BLUE and blue find the same entry. An unknown colour returns
     * null, and a null colour throws.
     */
    public String getBackgroundUrl(String color) {
        return backgroundUrls.get("mpg_ai_cut_bg_" + color.toLowerCase());
    }

    /**
     * Calls ImageLoader.preload once for each URL in list order: the nine listed images first,
     * then the five backgrounds.
     */
    public void preloadImages() {
        for (String url : imageUrls) {
            ImageLoader.preload(url);
        }
    }
}
