/*
 * Tests for the simulated Java Card runtime and a paged storage applet installed through it.
 * install builds install parameters, registers the applet under a fixed AID and looks it up again;
 * clear empties the registry afterwards. The tests cover registry lookup, resetting and clearing,
 * shareable access, byte and short access within pages, page allocation and removal in
 * transactions, TLV headers stored in pages, and AES page encryption checked against Bouncy
 * Castle. They also cover window flushing that shifts data within a page. Other tests use assertSw
 * to expect an ISOException with a given status word.
 */
package app.keys;

import static org.junit.Assert.*;

import javacard.framework.AID;
import javacard.framework.Applet;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.SystemException;
import javacard.framework.TransactionException;

import java.util.Arrays;
import java.util.Random;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JavaCardRuntimeTest {
    /**
     * The same six bytes follow the length prefix in the install data.
     */
    private static final byte[] AID_BYTES = {(byte) 0xA0, 0, 0, 0, 0x44, 1};
    /**
     * JUnit creates a new test instance for each test, so each test gets its own facade.
     */
    private final AppletFacade facade = new AppletFacade((byte) 3);
    private AID aid;
    private PagedStorageApplet applet;

    @Before
    public void install() {
        // install parameters: AID, one control byte, the highest page index as application data
        byte[] data = {6, (byte) 0xA0, 0, 0, 0, 0x44, 1, 1, 0, 2, 0, 4};
        aid = facade.createAid(AID_BYTES, (short) 0, (byte) AID_BYTES.length);
        assertEquals(aid, facade.installAppletWithData(aid, new AppletInstallParams(PagedStorageApplet.class),
                data, (short) 0, (byte) data.length));
        applet = (PagedStorageApplet) facade.findApplet(aid);
    }

    @After
    public void clear() {
        facade.clearRegistry();
    }

    @Test
    public void installsFindsResetsAndClears() {
        // The install data gives 4 as the highest page index, so there are five slots, 0..4.
        assertEquals(5, applet.getPageSlots());
        assertSame(applet, facade.getAppletInstance(aid).getApplet());
        // reset keeps installed applets; only clearRegistry removes them. After that, looking up
        // the AID fails with ILLEGAL_AID, and installing with null parameters fails with
        // ILLEGAL_VALUE.
        facade.reset();
        assertSame(applet, facade.findApplet(aid));
        facade.clearRegistry();
        assertNull(facade.findApplet(aid));
        try {
            facade.getAppletInstance(aid);
            fail();
        } catch (SystemException e) {
            assertEquals(SystemException.ILLEGAL_AID, e.getReason());
        }
        try {
            facade.installApplet(aid, null);
            fail();
        } catch (SystemException e) {
            assertEquals(SystemException.ILLEGAL_VALUE, e.getReason());
        }
    }

    @Test
    public void sharesWithTheFirstClientOnly() {
        byte[] client = {1, 2, 3, 4, 5};
        AID first = new AID(client, (short) 0, (byte) 5);
        // The first client AID gets the applet, and an equal AID built from the same bytes still
        // gets it. A different AID, four bytes starting at offset 1, gets null.
        assertSame(applet, applet.getShareableInterfaceObject(first, (byte) 0));
        assertSame(applet, applet.getShareableInterfaceObject(new AID(client, (short) 0, (byte) 5), (byte) 0));
        assertNull(applet.getShareableInterfaceObject(new AID(client, (short) 1, (byte) 4), (byte) 0));
    }

    @Test
    public void writesReadsCopiesAndCompares() {
        // Writes 4 bytes at offset 10 of page 1 and returns the end offset 10 + 4 = 14. Bytes 3
        // and 4 read together as the big-endian short 0x0304.
        assertEquals(14, applet.writeFromArray(new byte[] {1, 2, 3, 4}, (short) 0, (short) 1, (short) 10, (short) 4));
        assertEquals(2, applet.getByte((short) 1, (short) 11));
        assertEquals(0x0304, applet.getShort((short) 1, (short) 12));
        // putShort stores 1 and 2 at 20 and returns 22. Those match the first two bytes at offset
        // 10, so comparing 2 bytes gives 0. Byte 3 at 12 differs from the unwritten byte at 22, so
        // comparing 3 bytes gives 1.
        assertEquals(22, applet.putShort((short) 1, (short) 20, (short) 0x0102));
        assertEquals(0, applet.comparePages((short) 1, (short) 10, (short) 20, (short) 2));
        assertEquals(1, applet.comparePages((short) 1, (short) 10, (short) 20, (short) 3));
        // Copies 10..13 to 30..33 within page 1, then copies those four bytes to the start of page
        // 0.
        applet.copyPageData((short) 1, (short) 10, (short) 30, (short) 4);
        applet.copyBetweenPages((short) 1, (short) 30, (short) 0, (short) 0, (short) 4);
        assertEquals(0, applet.comparePagesAt((short) 0, (short) 0, (short) 1, (short) 10, (short) 4));
        byte[] out = new byte[4];
        applet.copyFromPage((short) 0, (short) 0, out, (short) 0, (short) 4);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, out);
        assertEquals(0, applet.compareArray(out, (short) 0, (short) 1, (short) 30, (short) 4));
        byte[] page = new byte[PagedStorageApplet.PAGE_SIZE];
        assertEquals(511, applet.readPage((short) 0, (short) 1, page));
        assertEquals(2, page[0]);
    }

    @Test
    public void allocatesSwapsAndRemovesPagesInTransactions() {
        // Each replacePage with getNextIndex takes a fresh index, so after two calls the last
        // index is 2.
        applet.replacePage((short) 0, applet.getNextIndex());
        applet.replacePage((short) 0, applet.getNextIndex());
        assertEquals(2, applet.getLastIndex());
        applet.putByte((short) 1, (short) 0, (byte) 7);
        applet.putByte((short) 2, (short) 0, (byte) 9);
        // Slot 1 now shows the content written to page 2, so byte 0 reads 9.
        applet.replacePage((short) 1, (short) 2);
        assertEquals(9, applet.getByte((short) 1, (short) 0));
        applet.replacePage((short) 0, applet.getNextIndex());
        // After one more allocation, the next one is refused with SW_FILE_FULL.
        assertSw(ISO7816.SW_FILE_FULL, () -> applet.replacePage((short) 0, applet.getNextIndex()));

        JCSystem.beginTransaction();
        try {
            // A second beginTransaction while one is open throws instead of nesting.
            JCSystem.beginTransaction();
            fail();
        } catch (TransactionException e) {
            assertEquals(1, e.getReason());
        }
        // Removing slot 1 inside the transaction and committing leaves the last index at 2, and
        // slot 1 reads 7 again. Removing slot 0 afterwards fails with SW_FILE_NOT_FOUND.
        applet.removePage((short) 1);
        JCSystem.commitTransaction();
        assertEquals(0, JCSystem.getTransactionDepth());
        assertEquals(2, applet.getLastIndex());
        assertEquals(7, applet.getByte((short) 1, (short) 0));
        assertSw(ISO7816.SW_FILE_NOT_FOUND, () -> applet.removePage((short) 0));
    }

    @Test
    public void readsTlvsInPages() {
        // The record is tag 9F01 (2 bytes), long-form length 0x81 0x80 = 128 (2 bytes), then 128
        // value bytes: header 4, total 132.
        byte[] tlv = new byte[132];
        tlv[0] = (byte) 0x9F;
        tlv[1] = 0x01;
        tlv[2] = (byte) 0x81;
        tlv[3] = (byte) 0x80;
        assertEquals(132, applet.writeRecord(tlv, (short) 0, (short) 1, (short) 0));
        assertEquals(4, applet.readPageHeader((short) 1, (short) 0));
        assertEquals((short) 0x9F01, applet.readPageTag((short) 1, (short) 0));
        assertEquals(128, applet.readPageLength((short) 1, (short) 0));
        assertEquals(132, applet.readPageTotalLength((short) 1, (short) 0));
        // At offset 200, tag 4 with length 300 takes one tag byte plus 0x82 and two length octets,
        // returning 200 + 4 = 204.
        assertEquals(204, applet.writePageLength((short) 1, (short) 200, (short) 4, (short) 300));
        assertEquals(300, applet.readPageLength((short) 1, (short) 200));
    }

    @Test
    public void encryptsAndDecryptsPages() {
        byte[] key = new byte[16];
        // Fixed seeds make the key and the plain text repeatable.
        new Random(1).nextBytes(key);
        applet.setKey(key, (short) 0);
        byte[] plain = new byte[40];
        new Random(2).nextBytes(plain);
        // 32 is two whole AES blocks; 40 is not a multiple of 16.
        for (short len : new short[] {32, 40}) {
            // encryptPage turns the page into ciphertext in place, decryptPage reads it back out as plain text
            applet.writeFromArray(plain, (short) 0, (short) 0, (short) 0, len);
            applet.encryptPage((short) 0, (short) 0, len, new byte[64], (short) 0);
            byte[] stored = new byte[len];
            applet.copyFromPage((short) 0, (short) 0, stored, (short) 0, len);
            assertFalse(Arrays.equals(Arrays.copyOf(plain, len), stored));
            if (len == 32) {
                // For whole blocks, the stored ciphertext must equal two blocks of Bouncy Castle
                // AES-CBC started with its default zero IV.
                CBCBlockCipher aes = new CBCBlockCipher(new AESEngine());
                aes.init(true, new KeyParameter(key));
                byte[] expected = new byte[32];
                aes.processBlock(plain, 0, expected, 0);
                aes.processBlock(plain, 16, expected, 16);
                assertArrayEquals(expected, stored);
            }
            byte[] buf = new byte[64];
            applet.decryptPage((short) 0, (short) 0, buf, (short) 0, len);
            assertArrayEquals(Arrays.copyOf(plain, len), Arrays.copyOf(buf, len));
        }
    }

    @Test
    public void flushMovesDataBothWays() {
        byte[] page = new byte[25];
        for (int i = 0; i < 25; i++) {
            page[i] = (byte) i;
        }
        applet.writeFromArray(page, (short) 0, (short) 1, (short) 0, (short) 25);
        // drop bytes 0..9: 10..19 move to the start, the tail 20..24 follows them
        applet.initWindow((short) 1, (short) 10, (short) 0, (short) 10, (short) 5, (short) 20);
        applet.flush();
        byte[] out = new byte[15];
        applet.copyFromPage((short) 1, (short) 0, out, (short) 0, (short) 15);
        assertArrayEquals(Arrays.copyOfRange(page, 10, 25), out);
        // open a gap of 10 at the start: 0..9 move to 10..19, the tail at 20 goes to 25
        applet.writeFromArray(page, (short) 0, (short) 1, (short) 0, (short) 25);
        applet.initWindow((short) 1, (short) -10, (short) 0, (short) 25, (short) 5, (short) 10);
        applet.flush();
        out = new byte[20];
        applet.copyFromPage((short) 1, (short) 10, out, (short) 0, (short) 20);
        byte[] expected = new byte[20];
        System.arraycopy(page, 0, expected, 0, 10);
        // Offsets 20..24 keep the old tail because the shifted data ends at 19. The tail therefore
        // appears at both 20 and 25.
        System.arraycopy(page, 20, expected, 15, 5);
        System.arraycopy(page, 20, expected, 10, 5);
        assertArrayEquals(expected, out);
    }

    /**
     * Runs the action and requires an ISOException whose reason is sw; returning normally fails
     * the test.
     */
    static void assertSw(short sw, Runnable action) {
        try {
            action.run();
            fail();
        } catch (ISOException e) {
            assertEquals(sw, e.getReason());
        }
    }
}
