/*
 * Builds and opens menu URLs. appendGameId adds the game id and then a source parameter, and
 * appendSize adds size=small. openLink sends http-prefixed links to the web activity and anything
 * else to the system as a URI.
 */
package app.menu;

import android.content.Context;
import android.net.Uri;

import app.util3.ActivityNavigator;
import app.util3.QueryHelper;

import com.meta.android.mpg.web.MpgWebActivity;

import sdk.core.SdkCore;

/**
 * URL helpers for menu destinations.
 */
public class MenuLinks {

    public static String appendGameId(String url) {
        return appendSource(QueryHelper.appendParam(url, "gameid", SdkCore.getInstance().getInitConfig().gameId));
    }

    public static void openLink(Context context, String url) {
        // A null URL opens nothing.
        if (url == null) return;
        if (url.startsWith("http") || url.startsWith("https")) {
            MpgWebActivity.start(context, appendGameId(url), "");
        } else {
            ActivityNavigator.openUri(context, Uri.parse(url));
        }
    }

    public static String appendSource(String url) {
        // An existing source parameter is left as is, so sdk is added only when none is present.
        if (url != null && !url.contains("source=")) {
            return QueryHelper.appendParam(url, "source", "sdk");
        }
        return url;
    }

    public static String appendSize(String url) {
        return QueryHelper.appendParam(url, "size", "small");
    }

}
