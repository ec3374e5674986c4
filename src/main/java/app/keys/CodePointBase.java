package app.keys;

/**
 * A mapping of code points onto a compact range and back. The defaults map every code point to itself;
 * subclasses narrow the range.
 */
public abstract class CodePointBase {

    public int getMaxCodepoint() {
        return Character.MAX_CODE_POINT;
    }

    public boolean isValidCodepoint(int codepoint) {
        return codepoint >= 0 && codepoint <= getMaxCodepoint();
    }

    public int previousCodepoint(int codepoint) {
        return codepoint - 1;
    }

    public int expandCodepoint(int codepoint) {
        return codepoint;
    }

    public int getModulus() {
        return getMaxCodepoint() + 1;
    }

    public boolean isCompactable(int codePoint) {
        return isValidCodepoint(codePoint);
    }

    public int compact(int codePoint) {
        return codePoint;
    }

    public int expand(int compacted) {
        return compacted;
    }
}
