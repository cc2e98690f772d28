package b.b.a.a.d.server;

/**
 * Base URLs that EnvUrlProvider uses for any environment other than "test" or "pre" when no server
 * override is set.
 */
public class ProdUrlProvider implements UrlProvider {

    @Override
    public String getCombineUrl() {
        return "https://combine.service.example/";
    }

    @Override
    public String getApiUrl() {
        return "https://api.service.example/";
    }

    @Override
    public String getPushUrl() {
        return "https://cp-push.stats.example/in_purchase/intermodal";
    }
}
