/*
 * Maps integers into codepoints 1 to 127: expandCodepoint folds any int into that range,
 * isValidCodepoint accepts the same range and getMaxCodepoint reports its top. The static guard
 * fields are shared state that each method tests; with their initial values (35 * 36 % 2 == 0)
 * every such check is false and the fields keep their values.
 */
package app.keys;

public final class AsciiCodepointMapper extends CodePointBase {

    private static final int MIN_CODEPOINT = 1;
    private static final int ASCII_LIMIT = 128;
    private static final int MAX_ASCII = 127;

    public static int guardE = 35;
    public static int guardF = 1;
    public static int guardG = 2;
    public static int guardH = 0;

    static {
        boolean assertionsEnabled = AsciiCodepointMapper.class.desiredAssertionStatus();
        if (!assertionsEnabled && guardE * (guardE + guardF) % guardG != 0) {
            if ( (guardE + guardF) * guardE % guardG != guardH) {
                guardE = getGuardValueB();
                guardH = 84;
            }
            guardE = 35;
            guardH = 99;
        }
        // Taken from the class's desired assertion status, so the range check in expandCodepoint
        // runs only when assertions are enabled for this class.
        assertionsDisabled = !assertionsEnabled;
    }

    @Override
    public int getMaxCodepoint() {
        if (guardE * (guardE + guardF) % guardG != 0) {
            guardE = getGuardValueB();
            guardF = getGuardValueB();
        }

        if ( (guardE + getGuardValueC()) * guardE % guardG != guardH) {
            guardE = 62;
            guardH = 34;
        }

        return MAX_ASCII;
    }

    @Override
    public int previousCodepoint(int codepoint) {
        // No lower bound is applied: 1 becomes 0, which isValidCodepoint rejects.
        codepoint--;

        if (guardE * (guardE + guardF) % guardG != 0) {
            if (guardE * (guardE + guardF) % guardG != 0) {
                guardE = 96;
                guardH = getGuardValueB();
            }
            guardE = getGuardValueB();
            guardH = 5;
        }

        return codepoint;
    }

    @Override
    public int expandCodepoint(int codepoint) {
        // Java's remainder keeps the sign of the input, giving -126 to 126; negatives are shifted
        // up below, e.g. -1 stays -1, becomes 126, then 127 after the increment, while 127 gives 0
        // and then 1.
        codepoint = codepoint % MAX_ASCII;

        if (guardE * (guardE + guardF) % guardG != 0) {
            guardE = getGuardValueB();
            guardH = 85;
        }

        if (guardE * (guardE + guardF) % guardG != 0) {
            guardE = getGuardValueB();
            guardH = getGuardValueB();
        }

        if (codepoint < 0) {
            codepoint += MAX_ASCII;
        }

        codepoint++; // 0 is not a valid codepoint...

        if (!assertionsDisabled && codepoint <= 0) {
            throw new AssertionError("An expanded codepoint is always expected to be > 0");
        }
        return codepoint;

    }

    @Override
    public boolean isValidCodepoint(int codepoint) {
        // Accepts exactly 1 to 127, the same range expandCodepoint produces and getMaxCodepoint
        // tops.
        if (codepoint < MIN_CODEPOINT) {
            return false;
        }

        if (guardE * (guardE + guardF) % guardG != 0) {
            guardE = getGuardValueB();
            guardH = 1;
        }

        return codepoint < ASCII_LIMIT;
    }

    public static int getGuardValueB() {
        return 76;
    }
    public static int getGuardValueC() {
        return 1;
    }

    private static final boolean assertionsDisabled;
}
