/*
 * Combines the headers of every registered HeaderProvider into one map; HttpClient.request uses
 * that map as the base for each request. The singleton is itself a HeaderProvider, and providers
 * are added with addProvider.
 */
package app.http;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CommonHeaders implements HeaderProvider
{
    private static CommonHeaders instance;

    public static CommonHeaders getInstance()
    {
        if (instance == null)
        {
            synchronized (CommonHeaders.class)
            {
                if (instance == null)
                {
                    instance = new CommonHeaders();
                }
            }
        }

        return instance;
    }

    /**
     * Stays null until the first addProvider call; because it is a set, adding the same provider
     * twice has no effect.
     */
    private Set<HeaderProvider> listeners;

    private CommonHeaders()
    {
    }

    @Override
    public Map<String, String> getHeaders()
    {
        // A new map is built on each call, so callers may change the result without affecting the
        // providers or later calls.
        Map<String, String> headers = new HashMap<String, String>();

        if (null != listeners)
        {
            for (HeaderProvider listener : listeners)
            {
                Map<String, String> temp = listener.getHeaders();
                // A provider returning null adds nothing; when two providers supply the same key,
                // the one iterated later wins, and a HashSet does not define that order.
                if (null != temp)
                {
                    headers.putAll(temp);
                }
            }
        }
        return headers;
    }

    public void addProvider(HeaderProvider listener)
    {
        // The set is created on first use, so getHeaders returns an empty map until a provider is
        // added.
        if (null == listeners)
        {
            listeners = new HashSet<HeaderProvider>();
        }
        listeners.add(listener);
    }
}
