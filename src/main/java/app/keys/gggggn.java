package app.keys;

/**
 * Decoder of hidden strings. It decodes nothing: each method returns its first argument unchanged.
 */
public final class gggggn {
    private gggggn() {
    }

    public static String bЪЪЪ042AЪ042AЪ(String text, char key, char length) {
        return text;
    }

    public static String bЪ042AЪ042AЪ042AЪ(String text, char key, char shift, char length) {
        return text;
    }
}
