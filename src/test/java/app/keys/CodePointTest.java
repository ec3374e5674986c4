/*
 * Tests for two code point mappings. The compactor maps 128..2047 onto 1..1920 with modulus 1921
 * and wraps its expand arguments. The ASCII mapper treats 1..127 as valid.
 */
package app.keys;

import static org.junit.Assert.*;

import org.junit.Test;

public class CodePointTest {

    @Test
    public void compactorMapsElevenBitCodePointsAndBack() {
        CodePointBase compactor = new CodePointCompactor();
        assertEquals(1921, compactor.getModulus());
        // Compacting subtracts 127: 128 becomes 1 and 2047 becomes 1920.
        assertEquals(1, compactor.compact(128));
        assertEquals(1920, compactor.compact(2047));
        assertEquals(128, compactor.expand(1));
        // Expand wraps by the modulus: -1 gives 2047, and 1922 is one past 1921, so it gives 128
        // like 1.
        assertEquals(2047, compactor.expand(-1));
        assertEquals(128, compactor.expand(1922));
        assertTrue(compactor.isCompactable(0));
        assertFalse(compactor.isCompactable(127));
        assertFalse(compactor.isCompactable(2048));
    }

    @Test
    public void asciiMapperKeepsCodePointsInOneTo127() {
        CodePointBase mapper = new AsciiCodepointMapper();
        assertEquals(127, mapper.getMaxCodepoint());
        // Expansion wraps within 1..127: -1 gives 127 and 127 gives 1.
        assertEquals(127, mapper.expandCodepoint(-1));
        assertEquals(1, mapper.expandCodepoint(127));
        assertEquals(0, mapper.previousCodepoint(1));
        assertFalse(mapper.isValidCodepoint(0));
        assertTrue(mapper.isValidCodepoint(127));
        assertFalse(mapper.isValidCodepoint(128));
    }
}
