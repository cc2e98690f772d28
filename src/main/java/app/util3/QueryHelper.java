/*
 * Appends one key=value pair to a URL and keeps any #fragment at the end. The key goes in as
 * given, and only the value passes through StringUtil.encode.
 */
package app.util3;

/**
 * Adds one query parameter to a URL, with '?' or '&' as the URL needs; the value is URL-encoded.
 */
public final class QueryHelper {

    private QueryHelper() {
    }

    public static String appendParam(String url, String key, String value) {
        if (url == null) {
            return null;
        }
        int hash = url.indexOf('#');
        String base = hash < 0 ? url : url.substring(0, hash);
        String fragment = hash < 0 ? "" : url.substring(hash);
        // A base without '?' gets '?'. A base already ending in '?' or '&' needs no separator,
        // which 0 marks. Any other base gets '&'. For example, "a?x=1#top" with k and v gives
        // "a?x=1&k=v#top".
        char sep = base.indexOf('?') < 0 ? '?' : (base.endsWith("?") || base.endsWith("&") ? 0 : '&');
        StringBuilder sb = new StringBuilder(base);
        if (sep != 0) {
            sb.append(sep);
        }
        sb.append(key).append('=').append(StringUtil.encode(value));
        return sb.append(fragment).toString();
    }

    public static String appendQueryParam(String url, String key, String value) {
        return appendParam(url, key, value);
    }
}
