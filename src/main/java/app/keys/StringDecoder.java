package app.keys;

/**
 * Decoder of the library's hidden strings. It decodes nothing: each method returns its first argument unchanged.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String text, char key, char length) {
        return text;
    }

    public static String decode(String text, char key, char shift, char length) {
        return text;
    }

    public static String decodeCompact(String text, char key, char length) {
        return text;
    }

    public static String decodeString(String text, char key, char length) {
        return text;
    }

    public static String decodeWithKey(String text, char key, char shift, char length) {
        return text;
    }

    public static String decodeHexString(String text, char key, char shift, char length) {
        return text;
    }
}
