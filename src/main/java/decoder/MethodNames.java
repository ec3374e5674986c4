package decoder;

/**
 * Decoder of hidden member names. It decodes nothing: each method returns its first argument unchanged.
 */
public final class MethodNames {
    private MethodNames() {
    }

    public static String decodeString(String text, char key, char length) {
        return text;
    }

    public static String decodeWithKey(String text, char key, char shift, char length) {
        return text;
    }
}
