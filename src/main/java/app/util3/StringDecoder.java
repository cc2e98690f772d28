package app.util3;

/**
 * Reads the strings the code keeps hidden. This build keeps them as they are: decode returns its
 * argument unchanged.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(String s) {
        return s;
    }
}
