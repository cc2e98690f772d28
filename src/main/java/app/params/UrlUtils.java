/*
 * Prefixes a sub-URL with the API base URL, switching to the combined URL in token mode.
 */
package app.params;

import b.b.a.a.d.server.EnvUrlProvider;
import b.b.a.a.d.server.NetworkConfig;

public class UrlUtils {
    public static String prependBaseUrl(String subUrl) {
        String apiUrl = EnvUrlProvider.getInstance().getApiUrl();
        if (NetworkConfig.getInstance().isTokenMode()) {
            apiUrl = EnvUrlProvider.getInstance().getCombineUrl();
        }
        // Base and subUrl are joined with no separator added between them.
        apiUrl += subUrl;
        return apiUrl;
    }
}
