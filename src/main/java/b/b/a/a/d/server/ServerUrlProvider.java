package b.b.a.a.d.server;

/**
 * URLs on one server base, set through the mpg.server system property: the combine service and
 * the API share the base, and the push endpoint keeps its production path on it.
 */
public class ServerUrlProvider implements UrlProvider {

    private final String base;

    public ServerUrlProvider(String base) {
        this.base = base;
    }

    @Override
    public String getCombineUrl() {
        return base;
    }

    @Override
    public String getApiUrl() {
        return base;
    }

    @Override
    public String getPushUrl() {
        return base + "in_purchase/intermodal";
    }
}
