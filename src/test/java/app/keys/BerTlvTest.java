/*
 * Unit tests for the BER-TLV helpers. They cover the short form of the length field, the one-octet
 * and two-octet long forms, reading tags and header sizes, refusing over-long length fields, and a
 * CBC encrypt/decrypt round trip with padding. Each block writes a header into a small buffer and
 * reads it back with the matching readers, so the writer and the readers must agree on layout.
 */
package app.keys;

import static org.junit.Assert.*;

import javacard.framework.ISO7816;
import javacard.security.AESKey;
import javacard.security.KeyBuilder;
import javacardx.crypto.Cipher;

import java.util.Arrays;

import org.junit.Test;

public class BerTlvTest {

    @Test
    public void writesAndReadsTheThreeLengthForms() {
        byte[] buf = new byte[8];
        // Tag 4 fits in one octet and length 5 is under 128, so the short form gives a two-byte
        // header. The total is 2 + 5 = 7.
        assertEquals(2, BerTlv.writeBerLength(buf, (short) 0, (short) 4, (short) 5));
        assertEquals(5, BerTlv.readBerLength(buf, (short) 0));
        assertEquals(2, BerTlv.readTlvHeaderLength(buf, (short) 0));
        assertEquals(7, BerTlv.readTlvTotalLength(buf, (short) 0));

        // 200 is above 127, so the long form is used: 0x81 followed by one length octet. The
        // header is 1 tag byte + 2 length bytes = 3, and the total is 3 + 200 = 203.
        assertEquals(3, BerTlv.writeBerLength(buf, (short) 0, (short) 4, (short) 200));
        assertArrayEquals(new byte[] {4, (byte) 0x81, (byte) 200}, Arrays.copyOf(buf, 3));
        assertEquals(200, BerTlv.readBerLength(buf, (short) 0));
        assertEquals(203, BerTlv.readTlvTotalLength(buf, (short) 0));

        // The two-byte tag 0x9F01 with length 300 needs 0x82 and two octets, 1 and 44 (1*256 + 44
        // = 300). The header is 2 + 3 = 5 and the total is 305.
        assertEquals(5, BerTlv.writeBerLength(buf, (short) 0, (short) 0x9F01, (short) 300));
        assertArrayEquals(new byte[] {(byte) 0x9F, 1, (byte) 0x82, 1, 44}, Arrays.copyOf(buf, 5));
        assertEquals((short) 0x9F01, BerTlv.readTagValue(buf, (short) 0));
        assertEquals(300, BerTlv.readBerLength(buf, (short) 0));
        assertEquals(5, BerTlv.readTlvHeaderLength(buf, (short) 0));
        assertEquals(305, BerTlv.readTlvTotalLength(buf, (short) 0));
    }

    @Test
    public void refusesLengthFieldsOverFourOctets() {
        // 0x85 announces five length octets, so both the length reader and the total-length reader
        // raise SW_WRONG_DATA.
        byte[] buf = {4, (byte) 0x85, 0, 0, 0, 0, 1};
        JavaCardRuntimeTest.assertSw(ISO7816.SW_WRONG_DATA, () -> BerTlv.readBerLength(buf, (short) 0));
        JavaCardRuntimeTest.assertSw(ISO7816.SW_WRONG_DATA, () -> BerTlv.readTlvTotalLength(buf, (short) 0));
    }

    @Test
    public void paddingEncryptionRoundTrips() {
        AESKey key = (AESKey) KeyBuilder.buildKey(KeyBuilder.TYPE_AES, KeyBuilder.LENGTH_AES_128, false);
        key.setKey(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16}, (short) 0);
        Cipher enc = Cipher.getInstance(Cipher.ALG_AES_BLOCK_128_CBC_NOPAD, false);
        enc.init(key, Cipher.MODE_ENCRYPT);
        Cipher dec = Cipher.getInstance(Cipher.ALG_AES_BLOCK_128_CBC_NOPAD, false);
        dec.init(key, Cipher.MODE_DECRYPT);
        // 32 is a whole number of 16-byte blocks and 37 is not, so the second case takes the
        // padding path. Both cases must still report the original length.
        for (int len : new int[] {32, 37}) {
            byte[] plain = new byte[len];
            for (int i = 0; i < len; i++) {
                plain[i] = (byte) (i * 7);
            }
            byte[] data = plain.clone();
            // Encryption runs in place on data and returns the plain length, so the ciphertext is
            // checked against a copy of the input.
            assertEquals(len, BerTlv.encryptWithPadding(enc, (short) 16, data, (short) 0, (short) len, new byte[64], (short) 0));
            assertFalse(Arrays.equals(plain, data));
            byte[] out = new byte[len + 32];
            assertEquals(len, BerTlv.decryptWithPadding(dec, (short) 16, data, (short) 0, out, (short) 0, (short) len));
            assertArrayEquals(plain, Arrays.copyOf(out, len));
        }
    }
}
