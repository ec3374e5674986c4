package app.keys;

/**
 * Decoder of hidden strings. It decodes nothing: each method returns its first argument unchanged.
 */
public final class StringCodec {
    private StringCodec() {
    }

    public static String decode(String text, char key, char shift, char length) {
        return text;
    }

    public static String decodeCompact(String text, char key, char length) {
        return text;
    }
}
