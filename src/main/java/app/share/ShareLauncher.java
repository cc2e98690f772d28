package app.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Shares a cut-out result through the phone's share sheet: the share page link, or the image link
 * when there is no page.
 */
public final class ShareLauncher {

    private ShareLauncher() {
    }

    /**
     * @param from     the page the share starts from
     * @param imageUrl the image to share
     * @param type     the share kind
     * @param userId   the sharing player
     * @param shareUrl the page showing the shared asset
     */
    public static void share(Activity activity, String from, String imageUrl, String type, String userId, String shareUrl) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String link = TextUtils.isEmpty(shareUrl) ? imageUrl : shareUrl;
        if (TextUtils.isEmpty(link)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
