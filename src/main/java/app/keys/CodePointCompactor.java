/*
 * Maps zero and code points from 128 to 2047 onto the dense range 0 to 1920 by subtracting 127,
 * and expand reverses it. isCompactable reports which inputs compact accepts.
 */
package app.keys;

public final class CodePointCompactor extends CodePointBase {

	private static final int ELEVEN_BIT_LIMIT = 0x800; // 2048
	private static final int ONE_BYTE_LIMIT = 0x7F;  // 127
	// true when assertions are disabled for this class
	private static final boolean assertionsOff;
	/**
	 * One more than the largest compacted value, 2047 - 127 = 1920, so valid compacted values pass
	 * the remainder in expand unchanged.
	 */
	private static final int EXPANSION_MODULUS = 1921;

	static {
	    assertionsOff = !CodePointCompactor.class.desiredAssertionStatus();
	}

	@Override
	public int getModulus() {
	    return EXPANSION_MODULUS;
	}

	@Override
	public int compact(final int codePoint) {
	    if (codePoint != 0) {
	        // For example, 200 becomes 73.
	        final int res = codePoint - ONE_BYTE_LIMIT;
	        if (!assertionsOff && res <= 0) {
	            throw new AssertionError(
	                "A compacted codepoint is always expected to be > 0");
	        }
	        return res;
	    }
	    return 0;
	}

	@Override
	public int expand(final int compacted) {
	    // Java's remainder keeps the sign, so -5 stays -5, is shifted to 1916 below, and expands
	    // to 2043.
	    final int index = compacted % EXPANSION_MODULUS;
	    if (index != 0) {
	        if (index < 0) {
	            final int res = index + EXPANSION_MODULUS;
	            final int expanded = res + ONE_BYTE_LIMIT;
	            if (!assertionsOff && expanded < ONE_BYTE_LIMIT) {
	                throw new AssertionError(
	                    "An expanded 11-bit code point should be greater than 127");
	            }
	            return expanded;
	        }
	        final int expanded = index + ONE_BYTE_LIMIT;
	        if (!assertionsOff && expanded < ONE_BYTE_LIMIT) {
	            throw new AssertionError(
	                "An expanded 11-bit code point should be greater than 127");
	        }
	        return expanded;
	    }
	    return 0;
	}

	@Override
	public boolean isCompactable(final int codePoint) {
	    if (codePoint < 0) {
	        return false;
	    }
	    // zero skips the one-byte check and is accepted by the range check below
	    if (codePoint > 0) {
	        if (codePoint < ONE_BYTE_LIMIT + 1) {
	            return false;
	        }
	    }
	    // Accepts zero, plus 128 up to 2047.
	    return codePoint < ELEVEN_BIT_LIMIT;
	}

}
