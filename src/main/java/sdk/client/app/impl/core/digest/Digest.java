/*
 * Wraps one algorithm name so callers can hash strings, text bytes or a file byte range without
 * repeating it, delegating to the static helpers in DigestUtil.
 */
package sdk.client.app.impl.core.digest;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 摘要计算
 */
public class Digest extends Digests.DigestUtil {

    static final Set<Digest> instances = new HashSet<Digest>();

    public final String algorithm;

    /**
     * Digest 摘要算法
     * @param algorithm
     */
    Digest(final String algorithm) {
        // Each constructed instance is registered here; Digest does not override equals or
        // hashCode, so entries are held by identity.
        instances.add(this);
        this.algorithm = algorithm;
        // 预先对空串计算一次摘要
        hashText(algorithm, "", true).length();
    }

    public String hashFile(final File f, final long from, final long to) {
        return hashFileRange(algorithm, f, from, to, true);
    }

    public String hashString(final String text) {
        return hashText(algorithm, text, true);
    }

    public byte[] hashBytes(final String text) {
        return digestText(algorithm, text);
    }
}
