package b.b.a.a.d.server;

/**
 * Supplies the three base URLs that one server environment uses.
 */
public interface UrlProvider {
    String getCombineUrl();
    String getApiUrl();
    String getPushUrl();
}
