/*
 * Pairs packed bytes with whether the payload inside was gzip-compressed; decodePayload reads that
 * flag to decide whether to decompress.
 */
package crypto.packet;

public final class EncodedPacket {

    public final byte[] body;
    public final boolean compressed;

    public EncodedPacket(boolean compressed, byte[] body) {
        this.compressed = compressed;
        this.body = body;
    }

    public byte[] getBody() {
        return this.body;
    }

    public boolean isCompressed() {
        return this.compressed;
    }
}
