// Stand-in for a small string helper of the payment SDK (not available here): only the member the
// project calls. m.m(int) returns a random text of letters and digits of that length (used as a
// one-time key).
package com.alipay.sdk.m.u;

import java.security.SecureRandom;

public class m {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String m(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
