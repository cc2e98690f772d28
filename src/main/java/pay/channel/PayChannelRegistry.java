/*
 * Maps numeric channel codes to singleton channels, filled once when the class loads; an
 * unregistered code gets a new NullPayChannel on each call instead of null, so callers need no
 * null check.
 */
package pay.channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayChannelRegistry {
    private static Map<Integer, PayChannel> channels = new ConcurrentHashMap<>();

    static {
        channels.put(2, WebPayChannel.getInstance());
        channels.put(1, AlipayChannel.getInstance());
        channels.put(16, MockPayChannel.getInstance());
        channels.put(32, CoinPayChannel.getInstance());
    }

    public static PayChannel getChannel(int channelCode) {
        if (channels.containsKey(channelCode)) {
            return channels.get(channelCode);
        }
        return new NullPayChannel();
    }
}
