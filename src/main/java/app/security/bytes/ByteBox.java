/*
 * Holds the given byte array itself and turns it into text on demand through ByteStrings.toText.
 */
package app.security.bytes;

public class ByteBox {
    public final byte[] data;

    public ByteBox(byte[] data) {
        this.data = data;
    }

    public final String asText() {
        return ByteStrings.toText(this.data);
    }
}
