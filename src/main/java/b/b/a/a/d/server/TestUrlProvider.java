package b.b.a.a.d.server;

/**
 * Base URLs for the "test" environment, chosen by EnvUrlProvider. Combine and API use plain http,
 * while push uses https.
 */
public class TestUrlProvider implements UrlProvider {

    @Override
    public String getCombineUrl() {
        return "http://test1010-combine.service.example/";
    }

    @Override
    public String getApiUrl() {
        return "http://test1010-api.service.example/";
    }

    @Override
    public String getPushUrl() {
        return "https://cp-push.stats.example/in_purchase/dev_intermodal";
    }
}
