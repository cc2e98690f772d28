package b.b.a.a.d.server;

/**
 * Base URLs for the "pre" environment, chosen by EnvUrlProvider. Combine and API use plain http,
 * while push uses https.
 */
public class PreUrlProvider implements UrlProvider {
    @Override
    public String getCombineUrl() {
        return "http://pre-combine.service.example/";
    }

    @Override
    public String getApiUrl() {
        return "http://pre-api.service.example/";
    }

    @Override
    public String getPushUrl() {
        return "https://cp-push.stats.example/in_purchase/pre_intermodal";
    }
}
