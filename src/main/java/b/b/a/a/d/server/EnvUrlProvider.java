/*
 * Hands out the combine, API and push base URLs by forwarding to one UrlProvider picked on first
 * use. The choice is cached in delegate, so a server or environment setting changed afterwards is
 * not seen by later calls. Every getter resolves the delegate before forwarding, so the first call
 * of any of them makes the choice.
 */
package b.b.a.a.d.server;

import sdk.platform.client.core.feature.provider.EnvReader;

public class EnvUrlProvider implements UrlProvider {

    /**
     * Created on the first getInstance call and then returned to every caller.
     */
    private static EnvUrlProvider instance;
    private UrlProvider delegate;

    private EnvUrlProvider() {
    }

    /**
     * A server set through mpg.server replaces every environment. Otherwise "test" and "pre"
     * select their own providers. Any other value falls through to production.
     */
    private UrlProvider resolveDelegate() {
        if (delegate == null && EnvReader.readServer() != null) {
            delegate = new ServerUrlProvider(EnvReader.readServer());
        }
        if (delegate == null) {
            String envId = NetworkConfig.getInstance().getEnvironment();
            switch (envId) {
                case "test":
                    delegate = new TestUrlProvider();
                    break;
                case "pre":
                    delegate = new PreUrlProvider();
                    break;
                default:
                    delegate = new ProdUrlProvider();
            }
        }
        return delegate;
    }

    public static EnvUrlProvider getInstance() {
        if (instance == null) {
            instance = new EnvUrlProvider();
        }
        return instance;
    }

    @Override
    public String getCombineUrl() {
        return resolveDelegate().getCombineUrl();
    }

    @Override
    public String getApiUrl() {
        return resolveDelegate().getApiUrl();
    }

    @Override
    public String getPushUrl() {
        return resolveDelegate().getPushUrl();
    }
}
