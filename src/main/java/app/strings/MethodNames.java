package app.strings;

/**
 * Decoder of hidden member names. It decodes nothing: each method returns its first argument unchanged.
 */
public final class MethodNames {
    private MethodNames() {
    }

    public static String decode(String text, char key, char length) {
        return text;
    }
}
