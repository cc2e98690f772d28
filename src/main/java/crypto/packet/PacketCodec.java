/*
 * Frames a header and a payload into one byte array and splits such arrays back apart. Each part
 * is written as a five-digit, zero-padded decimal length followed by its bytes. encodePayload can
 * gzip the payload. In encrypted mode it then packs the header, the instance key encrypted under
 * AlipayConfig.PUBLIC_KEY, and the payload encrypted with that key; otherwise it packs only the
 * header and payload. decodePayload reads the header part and one more part, decrypting that part
 * with the instance key in encrypted mode and gunzipping it when the packet is marked compressed.
 */
package crypto.packet;

import com.alipay.sdk.m.u.e;
import com.alipay.sdk.m.u.m;

import b.b.a.a.d.config.AlipayConfig;
import app.crypto.AesCipher;
import app.crypto.CipherUtils;
import app.crypto.GzipUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Locale;

public final class PacketCodec {

    /**
     * The key comes from m.m(24) once per instance, and both encodePayload and decodePayload use
     * that same value.
     */
    public PacketCodec(boolean encrypted) {
        this.encrypted = encrypted;
        this.key = m.m(24);
    }

    public boolean encrypted;
    public String key;
    public static int parseLengthPrefix(String s) {
        return Integer.parseInt(s);
    }

    /**
     * Example: 12 becomes "00012". Lengths above 99999 print more than five characters, wider than
     * the fixed five-byte prefix that decodePayload reads.
     */
    public static String formatLengthPrefix(int length) {
        return String.format(Locale.US, "%05d", new Object[]{Integer.valueOf(length)});
    }


    public static byte[] encryptWithKey(String content, String publicKey) {
        return AesCipher.encrypt(content, publicKey);
    }
    /**
     * Returns null when there are no parts, and also when any part is null, because the resulting
     * NullPointerException is caught. Otherwise the output is each part's length prefix followed
     * by its bytes, in argument order.
     */
    public static byte[] packParts(byte[]... parts) {
        if (parts == null || parts.length == 0) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (byte[] part : parts) {
                dataOutputStream.write(PacketCodec.formatLengthPrefix(part.length).getBytes());
                dataOutputStream.write(part);
            }
            dataOutputStream.flush();
            return byteArrayOutputStream.toByteArray();
        } catch (Exception ex) {
            e.d(ex);
            return null;
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public EncodedPacket encodePayload(Envelope envelope, boolean compress, String cipherParam) {
        if (envelope == null) {
            return null;
        }

        byte[] headerBytes = envelope.getHeader().getBytes();
        byte[] payloadBytes = envelope.getPayload().getBytes();
        if (compress) {
            try {
                // If gzip throws, payloadBytes keeps the raw bytes and the flag is cleared, so the
                // packet is never marked compressed without being compressed.
                payloadBytes = GzipUtils.compress(payloadBytes);
            } catch (Exception ex) {
                compress = false;
            }
        }

        // The encrypted layout has three parts and the plain layout two; the header is never
        // encrypted.
        byte[] packed = this.encrypted ? packParts(headerBytes,
                encryptWithKey(this.key, AlipayConfig.PUBLIC_KEY), encryptBytes(this.key, payloadBytes, cipherParam)) : packParts(headerBytes, payloadBytes);
        return new EncodedPacket(compress, packed);
    }

    public static byte[] decryptBytes(String key, byte[] data, String cipherParam) {
        return CipherUtils.decrypt(key, data, cipherParam);
    }

    public Envelope decodePayload(EncodedPacket packet, String cipherParam) {
        ByteArrayInputStream byteArrayInputStream = null;
        String header = null;
        String payload;
        try {
            byteArrayInputStream = new ByteArrayInputStream(packet.getBody());
            byte[] buffer = new byte[5];
            byteArrayInputStream.read(buffer);
            // The header length comes from the first five ASCII digits. A non-numeric prefix
            // throws and is caught, which leaves header null.
            buffer = new byte[parseLengthPrefix(new String(buffer))];
            byteArrayInputStream.read(buffer);
            header = new String(buffer);

            buffer = new byte[5];
            byteArrayInputStream.read(buffer);
            int payloadLength = parseLengthPrefix(new String(buffer));
            // Example: body "00003abc00000" gives header "abc"; the zero payload length then gives
            // a null payload, so the result is Envelope("abc", null).
            if (payloadLength > 0) {
                buffer = new byte[payloadLength];
                byteArrayInputStream.read(buffer);
                byte[] decrypted = buffer;
                // Decrypts first and then decompresses, the reverse of encodePayload, which
                // compresses before it encrypts.
                if (this.encrypted) {
                    decrypted = decryptBytes(this.key, buffer, cipherParam);
                }

                byte[] plain = decrypted;
                if (packet.isCompressed()) {
                    plain = GzipUtils.decompress(decrypted);
                }

                payload = new String(plain);
            } else {
                payload = null;
            }
        } catch (Exception ex) {
            // Any failure, including a null packet, sets payload to null but keeps a header that
            // was already read.
            e.d(ex);
            payload = null;
        } finally {
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Returns null only when nothing was recovered; a header without a payload still yields an
        // Envelope.
        if (header == null && payload == null) {
            return null;
        }
        return new Envelope(header, payload);
    }

    public static byte[] encryptBytes(String key, byte[] data, String cipherParam) {
        return CipherUtils.encrypt(key, data, cipherParam);
    }
}
