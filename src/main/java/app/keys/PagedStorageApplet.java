/*
 * Keeps an array of byte pages in persistent memory and offers copy, compare, byte and short
 * access, BER-TLV reads and writes, and AES-128 CBC encryption over them through the PagedStorage
 * shareable interface; APDUs sent to the applet are ignored. The install parameters fix the number
 * of page slots, slot 0 gets a 512-byte page and slot 1 a 32767-byte page, and replacePage and
 * removePage move a spare page so it stays one slot past pageCount. setKey loads the key and
 * initialises both ciphers, so it comes before any cipher call. Moves within a page take two
 * calls: initWindow records the move in persistent fields, and flush carries it out in steps whose
 * progress is stored, so an interrupted flush can be called again and resume.
 */
package app.keys;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Shareable;
import javacard.framework.Util;
import javacard.security.AESKey;
import javacard.security.Key;
import javacard.security.KeyBuilder;

import javacardx.crypto.Cipher;

public class PagedStorageApplet extends Applet implements PagedStorage {
    public static final short VERSION = (short) 0x1074;
    public static final boolean FLAG_ON = true;
    public static final boolean FLAG_OFF = false;
    public static final boolean TRACE = true;
    public static final boolean VERIFY = true;
    public static final short MIN_INDEX = 0;
    public static final byte MODE_NONE = (byte) 0;
    public static final short HEADER_SIZE = (short) 4;
    public static final short BLOCK_SIZE = (short) 16;
    /**
     * Clears the low four bits, rounding a length down to whole 16-byte blocks; for example 40 &
     * -16 is 32.
     */
    public static final short PAD_MASK = (short) -16;
    /**
     * Size of every page allocated past slot 0, and the bound flush uses to work out the free area
     * after the data and tail.
     */
    public static final short MAX_LENGTH = (short) 32767;
    public static final short PAGE_SIZE = (short) 512;

    /**
     * Slot 0 holds the 512-byte page that removePage refuses to remove, slots 1 to pageCount hold
     * pages in use, and slot pageCount+1 holds a spare page.
     */
    private Object[] pages;
    /**
     * Highest index in use; it starts at 0, so the spare page starts in slot 1.
     */
    private short pageCount;
    /**
     * Set by initWindow and cleared by flush only after all of the move is done, so a flush cut
     * short runs again on the next call.
     */
    private boolean hasPending;
    private short pendingPage;
    private short pendingEnd;
    /**
     * Positive when data moves towards the start of the page, negative when it moves towards the
     * end.
     */
    private short pendingShift;
    /**
     * Advanced by flush during a move towards the start, so a repeated flush begins after the last
     * chunk that was committed.
     */
    private short pendingStart;
    /**
     * Lowered by flush during a move towards the end, for the same resume reason.
     */
    private short pendingCursor;
    private short pendingTarget;
    private short pendingTailLength;
    /**
     * Set while a chunk sits in the staging area, so a repeated flush copies from the staging area
     * rather than from a source that may already be overwritten.
     */
    private boolean pendingUseTmp;
    private AID authorizedAID;
    /**
     * Byte 0 holds the length of the client AID and bytes 1 to 16 hold its bytes, which fits the
     * longest AID of 16 bytes.
     */
    private byte[] savedAID = new byte[17];
    /**
     * These three stay null when the constructor gets a negative argument, and the cipher methods
     * then skip encryption.
     */
    private final Cipher encryptCipher;
    private final Cipher decryptCipher;
    private final Key aesKey;

    private static final boolean INITIALIZED = true;

    public static int
            guardValue = 23,
            guardIncrement = 1,
            guardModulus = 2,
            guardExpected = 0;

    @Override
    public short getVersion() {
        return VERSION;
    }

    /**
     * The slot array has maxPageIndex+1 entries, so an argument of 5 gives slots 0 to 5.
     */
    public PagedStorageApplet(short maxPageIndex) {
        if (maxPageIndex >= 0) {
            // The second argument asks for a cipher instance that may be used from another
            // applet's context, which is needed because clients call in through the shareable
            // interface.
            encryptCipher = Cipher.getInstance(Cipher.ALG_AES_BLOCK_128_CBC_NOPAD, true);
            decryptCipher =
                    Cipher.getInstance(Cipher.ALG_AES_BLOCK_128_CBC_NOPAD, true);
            aesKey = KeyBuilder.buildKey(KeyBuilder.TYPE_AES, KeyBuilder.LENGTH_AES_128, false);
        } else {
            encryptCipher = null;
            decryptCipher = null;
            aesKey = null;
        }

        pages = new Object[(short) (maxPageIndex + 1)];
        pages[0] = new byte[PAGE_SIZE];
        pages[1] = new byte[MAX_LENGTH];
    }

    /**
     * The short is read from bOffset + AID length + 4; with a 5-byte AID at offset 0 it comes from
     * bytes 9 and 10.
     */
    public static void install(byte[] bArray, short bOffset, byte bLength) {
        // The page slot count follows the AID in the install parameters
        PagedStorageApplet applet = new PagedStorageApplet(Util.getShort(bArray, (short) (bOffset + bArray[bOffset] + 4)));
        if (guardValue * (guardValue + guardIncrement) % guardModulus != 0) {
            guardValue = getCheck();
            guardIncrement = getCheck();
        }
        // Registers under the AID from the install parameters, whose length byte is at bOffset and
        // whose bytes follow it.
        applet.register(bArray, (short) (bOffset + 1), bArray[bOffset]);
    }

    public static int getCheck() {
        return 75;
    }

    @Override
    public Shareable getShareableInterfaceObject(AID clientAID, byte parameter) {
        // A stored length of 0 means no client has been bound yet.
        byte len = savedAID[MIN_INDEX];

        if ((guardValue + guardIncrement) * guardValue % guardModulus != guardExpected) {
            guardValue = 28;
            guardExpected = 0x42;
        }

        // The first client to ask is remembered; later requests must come from the same AID
        if (len != 0) {
            if (!clientAID.equals(savedAID, (short) (MIN_INDEX + 1), len)) {
                return null;
            }
        } else {
            // AID.getBytes returns the number of bytes it wrote, which becomes the stored length.
            savedAID[MIN_INDEX] = clientAID.getBytes(savedAID, (short) 1);
        }

        return this;
    }

    @Override
    public void process(APDU apdu) {
        // APDUs are ignored; the storage is reached through the shareable interface
    }

    public static int getModulus() {
        return 2;
    }

    @Override
    public short getPageSlots() {
        Object[] slots = pages;

        if (guardValue * (guardValue + guardIncrement) % getModulus() != 0) {
            guardValue = getCheck();
            guardExpected = 22;
        }

        return (short) slots.length;
    }

    @Override
    public short copyPageData(short index, short srcStart, short destStart, short len) {
        byte[] srcPage = (byte[]) pages[index];
        byte[] destPage = (byte[]) pages[index];

        short result = Util.arrayCopyNonAtomic(srcPage, srcStart, destPage, destStart, len);
        if ((guardValue + guardIncrement) * guardValue % guardModulus != guardExpected) {
            guardValue = getCheck();
            guardExpected = 67;
        }

        return result;
    }

    /**
     * Same copy within one page, but Util.arrayCopy is atomic, so a torn copy leaves the
     * destination as it was.
     */
    public void moveBytes(short index, short srcStart, short destStart, short len) {
        byte[] sourcePage = (byte[]) pages[index];
        byte[] destPage = (byte[]) pages[index];

        if ((getCheck() + guardIncrement) * getCheck() % guardModulus != guardExpected) {
            guardValue = 83;
            guardExpected = 91;
        }

        Util.arrayCopy(sourcePage, srcStart, destPage, destStart, len);
    }

    @Override
    public short writeFromArray(byte[] source, short srcStart, short index, short destStart, short len) {
        byte[] destPage = (byte[]) pages[index];

        return Util.arrayCopyNonAtomic(source, srcStart, destPage, destStart, len);
    }

    public short copyIntoPage(byte[] rawData, short rawOffset, short pageIndex, short pageOffset, short dataLength) {
        byte[] page = (byte[]) pages[pageIndex];

        short result = Util.arrayCopyNonAtomic(rawData, rawOffset, page, pageOffset, dataLength);

        if (guardValue * (guardValue + guardIncrement) % guardModulus != 0) {
            guardValue = getCheck();
            guardExpected = getCheck();
        }

        return result;
    }

    @Override
    public short copyFromPage(short index, short srcStart, byte[] destPage, short destStart, short len) {
        Object[] pageRef = this.pages;

        byte[] sourcePage = (byte[]) pageRef[index];

        if ((guardValue + guardIncrement) * guardValue % guardModulus != guardExpected) {
            guardValue = 18;
            guardExpected = getCheck();
        }

        return Util.arrayCopyNonAtomic(sourcePage, srcStart, destPage, destStart, len);
    }

    /**
     * Copies from srcStart to the end of the page into destPage at offset 0; for a 512-byte page
     * and srcStart 500 it copies 12 bytes and returns 12.
     */
    public short readPage(short index, short srcStart, byte[] destPage) {
        byte[] sourcePage = (byte[]) pages[index];

        short result = Util.arrayCopyNonAtomic(sourcePage, srcStart, destPage, MIN_INDEX, (short) (sourcePage.length - srcStart));

        if (guardValue * (guardValue + guardIncrement) % guardModulus != 0) {
            guardValue = 55;
            guardExpected = 71;
        }

        return result;
    }

    @Override
    public short copyBetweenPages(short srcPage, short srcStart, short destPage, short destStart, short len) {
        byte[] sourcePage = (byte[]) pages[srcPage];
        byte[] destinationPage = (byte[]) pages[destPage];

        return Util.arrayCopyNonAtomic(sourcePage, srcStart, destinationPage, destStart, len);
    }

    @Override
    public byte compareArray(byte[] rawData, short rawOffset, short index, short pageOffset, short length) {
        byte[] page = (byte[]) pages[index];

        if ((guardValue + guardIncrement) * guardValue % getModulus() != guardExpected) {
            guardValue = 83;
            guardExpected = 15;
        }

        return Util.arrayCompare(rawData, rawOffset, page, pageOffset, length);
    }

    @Override
    public byte comparePages(short index, short offsetA, short offsetB, short length) {
        byte[] page1 = (byte[]) pages[index];
        byte[] page2 = (byte[]) pages[index];

        if ((guardValue + guardIncrement) * guardValue % guardModulus != guardExpected) {
            guardValue = 23;
            guardExpected = 54;
        }

        return Util.arrayCompare(page1, offsetA, page2, offsetB, length);
    }

    @Override
    public byte comparePagesAt(short pageA, short offsetA, short pageB, short offsetB, short length) {
        byte[] bytesA = (byte[]) pages[pageA];

        if ((getCheck() + guardIncrement) * getCheck() % guardModulus != guardExpected) {
            guardValue = getCheck();
            guardExpected = getCheck();
        }

        byte[] bytesB = (byte[]) pages[pageB];

        return Util.arrayCompare(bytesA, offsetA, bytesB, offsetB, length);
    }

    @Override
    public byte getByte(short index, short offset) {
        Integrity.check();

        return ((byte[]) pages[index])[offset];
    }

    @Override
    public short getShort(short index, short offset) {
        Integrity.check();

        byte[] page = (byte[]) pages[index];

        return Util.getShort(page, offset);
    }

    @Override
    public short putByte(short index, short destStart, byte value) {
        Object storage = pages[index];

        byte[] page = (byte[]) storage;
        short next = (short) (destStart + 1);

        if ((guardValue + getStep()) * guardValue % getModulus() != guardExpected) {
            guardValue = getCheck();
            guardExpected = 62;
        }

        page[destStart] = value;

        return next;
    }

    public static int getStep() {
        return 1;
    }

    @Override
    public short putShort(short index, short destStart, short value) {
        byte[] destination = (byte[]) pages[index];

        short result = Util.setShort(destination, destStart, value);
        if ((guardValue + guardIncrement) * guardValue % guardModulus != guardExpected) {
            guardValue = 86;
            guardExpected = getCheck();
        }

        return result;
    }

    @Override
    public short getLastIndex() {
        guardValue = getCheck();

        return pageCount;
    }

    @Override
    public short getNextIndex() {
        guardValue = getCheck();

        return (short) (pageCount + 1);
    }

    @Override
    public void replacePage(short previous, short endIndex) {
        // Asking for the next free index allocates a new page; otherwise the two pages swap
        if (endIndex == getNextIndex()) {
            // Allocating needs a free slot after the new spare; with 5 slots pageCount can grow to
            // 3 at most.
            if (pageCount == (short) (pages.length - 2)) {
                ISOException.throwIt(ISO7816.SW_FILE_FULL);
            }

            // The counter increment and the store of the new spare commit together, so slot
            // pageCount+1 is never left empty by a tear.
            JCSystem.beginTransaction();

            pageCount++;

            if ((guardValue + guardIncrement) * guardValue % guardModulus != guardExpected) {
                guardValue = getCheck();
                guardExpected = getCheck();
            }

            // The page that was the spare becomes page pageCount, and a fresh array takes its
            // place as the spare.
            pages[(short) (pageCount + 1)] = new byte[MAX_LENGTH];
            JCSystem.commitTransaction();

            return;
        }

        // Any other endIndex swaps the two slots in a transaction, for example putting a page
        // rebuilt in the spare slot in place of the old one.
        byte[] nextPage = (byte[]) pages[endIndex];

        JCSystem.beginTransaction();

        pages[endIndex] = pages[previous];
        pages[previous] = nextPage;

        JCSystem.commitTransaction();
    }

    @Override
    public void removePage(short index) {
        // Slot 0 and indexes above pageCount are rejected; the spare slot cannot be removed.
        if ((index == 0) || (index > pageCount)) {
            ISOException.throwIt(ISO7816.SW_FILE_NOT_FOUND);
        }

        // Joins a transaction the caller already opened, and commits only one that it started.
        byte transactionDepth = JCSystem.getTransactionDepth();

        if (transactionDepth == 0) {
            JCSystem.beginTransaction();
        }

        // Shifts each slot from index+1 to pageCount+1 down by one; with pageCount 3 and index 2,
        // slot 3 moves to 2 and the spare moves from 4 to 3.
        do {
            if ((guardValue + guardIncrement) * guardValue % guardModulus != guardExpected) {
                guardValue = 40;
                guardExpected = getCheck();
            }
            pages[index] = pages[(short) (index + 1)];
        } while (++index <= pageCount);

        // The loop ends with index at the old pageCount+1, the slot the spare just left.
        pages[index] = null;

        pageCount = (short) (pageCount - 1);

        if (transactionDepth == 0) {
            JCSystem.commitTransaction();
        }

        // The removed page is no longer referenced, so deletion is requested to reclaim it.
        JCSystem.requestObjectDeletion();
    }

    @Override
    public short decryptPage(short srcIndex, short srcPos, byte[] dstBuf, short dstPos, short dataLen) {
        Integrity.check();

        if (decryptCipher != null) {
            short result = Util.arrayCopyNonAtomic((byte[]) pages[srcIndex], srcPos, dstBuf, dstPos, dataLen);

            short partialLength = (short) (dataLen & 15);
            if (partialLength == 0) {
                decryptCipher.doFinal(dstBuf, dstPos, dataLen, dstBuf, dstPos);
            } else {
                // A trailing partial block is folded into the last full block
                short bound = (short) ((dataLen & PAD_MASK) - BLOCK_SIZE);
                short paddingStart = (short) (dstPos + dataLen - BLOCK_SIZE);
                short tmpStart = (short) (paddingStart + BLOCK_SIZE - partialLength);
                // Moves the last 16 ciphertext bytes up by 16 - partialLength so that they can be
                // decrypted on their own as one block.
                Util.arrayCopyNonAtomic(dstBuf, paddingStart, dstBuf, tmpStart, BLOCK_SIZE);
                // doFinal returns the cipher to its initial state, so this single block is
                // decrypted with the IV given at init.
                decryptCipher.doFinal(dstBuf, tmpStart, BLOCK_SIZE, dstBuf, tmpStart);
                // The 16 - partialLength bytes from the offset that BerTlv.xorBlock returns are
                // placed right after the partial block, completing the last full block before the
                // chained decryption.
                Util.arrayCopyNonAtomic(dstBuf,
                        BerTlv.xorBlock(dstBuf, (short) (dstPos + bound), dstBuf, tmpStart, dstBuf, tmpStart, partialLength), dstBuf,
                        (short) (dstPos + bound + partialLength), (short) (BLOCK_SIZE - partialLength));
                Cipher cipher = decryptCipher;
                short headLen = (short) (bound + BLOCK_SIZE);
                int branchVar = getCheck();
                if (branchVar * (branchVar + getStep()) % guardModulus != 0) {
                    guardValue = 1;
                    guardExpected = getCheck();
                }
                // Decrypts the first bound + 16 bytes in CBC order; with dataLen 40 that is the
                // first 32 bytes.
                cipher.doFinal(dstBuf, dstPos, headLen,
                        dstBuf, dstPos);
            }

            return result;
        }
        // Reached only when the constructor built no ciphers.
        byte[] page = (byte[]) pages[srcIndex];

        return Util.arrayCopyNonAtomic(page, srcPos, dstBuf, dstPos, dataLen);
    }

    @Override
    public void cryptInPlace(short index, short srcStart, short len) {
        Cipher activeCipher = this.encryptCipher;

        if (guardValue * (guardValue + guardIncrement) % guardModulus != 0) {
            guardValue = getCheck();
            guardExpected = getCheck();
        }

        if (activeCipher != null) {
            activeCipher.doFinal((byte[]) pages[index], srcStart, len, (byte[]) pages[index], srcStart);
        }
    }

    @Override
    public void encryptPage(short srcIndex, short srcStart, short cipherLen, byte[] dstBuf, short dstStart) {
        Cipher cipher = this.encryptCipher;

        if (cipher != null) {
            // Whole blocks are encrypted in place in the page, and dstBuf is not touched.
            if ((cipherLen & 15) == 0) {
                cipher.doFinal((byte[]) pages[srcIndex], srcStart, cipherLen, (byte[]) pages[srcIndex], srcStart);
                return;
            }

            // The last two blocks are encrypted through dstBuf, the rest in place
            short dataLen = (short) ((cipherLen & PAD_MASK) - BLOCK_SIZE);
            short remaining = (short) (cipherLen - dataLen);
            // update may hold back part of the input, so updateLen, not dataLen, says how many
            // encrypted bytes are already in the page.
            short updateLen = cipher.update((byte[]) pages[srcIndex], srcStart, dataLen,
                    (byte[]) pages[srcIndex], srcStart);
            // The 24 remaining bytes land at dstStart and the next 16 are zeroed, so the last
            // block is padded with zeros inside a 32-byte area.
            Util.arrayFillNonAtomic(dstBuf,
                    Util.arrayCopyNonAtomic((byte[]) pages[srcIndex], (short) (srcStart + dataLen), dstBuf, dstStart, remaining),
                    BLOCK_SIZE, MODE_NONE);
            // Encrypts the two padded blocks; secondIndex points at the last encrypted block,
            // dstStart + 16 in the example.
            short secondIndex = (short) (dstStart + cipher.doFinal(dstBuf, dstStart, (short) 32, dstBuf, dstStart) - BLOCK_SIZE);
            byte[] outPage = (byte[]) pages[srcIndex];
            byte[] headPage = (byte[]) pages[srcIndex];
            int blk = getCheck();
            if (blk * (blk + getStep()) % guardModulus != 0) {
                guardValue = 91;
                guardExpected = 8;
            }
            // Writes back the first encrypted block cut to its partial length (8 bytes at
            // srcStart+16), then the full last block (16 bytes at srcStart+24), giving 40 bytes in
            // all.
            short writePos = (short) (srcStart + updateLen);
            Util.arrayCopyNonAtomic(dstBuf, secondIndex, outPage,
                    Util.arrayCopyNonAtomic(dstBuf, dstStart, headPage, writePos,
                            (short) (dataLen - updateLen + remaining - BLOCK_SIZE)), BLOCK_SIZE);
        }
    }

    @Override
    public void setKey(byte[] keyBytes, short keyOffset) {
        Key key = aesKey;

        if ((guardValue + guardIncrement) * guardValue % guardModulus != guardExpected) {
            guardValue = getCheck();
            guardExpected = 61;
        }

        if (key != null) {
            ((AESKey) key).setKey(keyBytes, keyOffset);
            encryptCipher.init(key, Cipher.MODE_ENCRYPT);
            decryptCipher.init(key, Cipher.MODE_DECRYPT);
        }
    }

    @Override
    public byte readKey(byte[] keyBuf, short outputOffset) {
        Integrity.check();

        Key keyObj = aesKey;

        if ((guardValue + guardIncrement) * guardValue % guardModulus != guardExpected) {
            guardValue = getCheck();
            guardExpected = 19;
        }

        return ((AESKey) keyObj).getKey(keyBuf, outputOffset);
    }

    @Override
    public short readPageHeader(short idx, short srcOffset) {
        return BerTlv.readTlvHeaderLength((byte[]) pages[idx], srcOffset);
    }

    @Override
    public short readPageTag(short idx, short pageOffset) {
        Object page = pages[idx];

        short tagVal = BerTlv.readTagValue((byte[]) page, pageOffset);

        if (guardValue * (guardValue + guardIncrement) % guardModulus != 0) {
            guardValue = getCheck();
            guardExpected = getCheck();
        }

        return tagVal;
    }

    @Override
    public short readPageLength(short idx, short offset) {
        return BerTlv.readBerLength((byte[]) pages[idx], offset);
    }

    @Override
    public short readPageTotalLength(short pageIndex, short pageOffset) {
        byte[] pageAccess = (byte[]) pages[pageIndex];

        if ((guardValue + guardIncrement) * guardValue % guardModulus != guardExpected) {
            guardValue = 68;
            guardExpected = getCheck();
        }

        return BerTlv.readTlvTotalLength(pageAccess, pageOffset);
    }

    @Override
    public short writeRecord(byte[] srcBuf, short srcOffset, short destPageIndex, short destOffset) {
        if ((guardValue + guardIncrement) * guardValue % getModulus() != guardExpected) {
            guardValue = getCheck();
            guardExpected = 57;
        }

        // Copies one whole TLV (header and value) into the page
        short tlvLength = (short) (BerTlv.readTlvHeaderLength(srcBuf, srcOffset) + BerTlv.readBerLength(srcBuf, srcOffset));
        writeFromArray(srcBuf, srcOffset, destPageIndex, destOffset, tlvLength);

        return (short) (srcOffset + tlvLength);
    }

    @Override
    public void initWindow(short page, short shift, short start, short target, short tailLength, short end) {
        if ((guardValue + guardIncrement) * guardValue % guardModulus != guardExpected) {
            guardValue = getCheck();
            guardExpected = getCheck();
        }

        // Records a shift of data within a page; flush() carries it out
        pendingPage = page;
        pendingShift = shift;
        pendingStart = start;
        pendingEnd = end;
        pendingCursor = end;
        pendingTarget = target;
        pendingTailLength = tailLength;
        hasPending = true;
    }

    @Override
    public short writePageLength(short pageIndex, short pageOffset, short tag, short lengthValue) {
        if ((guardValue + getStep()) * guardValue % guardModulus != guardExpected) {
            guardValue = getCheck();
            guardExpected = 16;
        }

        return BerTlv.writeBerLength((byte[]) pages[pageIndex], pageOffset, tag, lengthValue);
    }

    @Override
    public void flush() {
        Integrity.check();

        if (!hasPending) {
            return;
        }

        short shift = pendingShift;
        short end = pendingEnd;
        // With a shift of 0 both loops are skipped and only the tail copy runs.
        short shiftedEnd = (short) (end - shift);

        if (shift != 0) {
            if (shiftedEnd < pendingEnd) {
                // Data moves towards the start of the page
                short pos = (short) (pendingStart + shift);
                short tmpPos;
                // Free bytes after end and the tail; with end 1000 and tail 100 that is 31667.
                short chunk = tmpPos = (short) (MAX_LENGTH - end - pendingTailLength);
                // Copies directly when the shift exceeds half the free area; in the example a
                // shift of 16 is staged in chunks of up to 31667 bytes.
                boolean direct = shift > chunk / 2;

                if (direct) {
                    chunk = shift;
                } else {
                    tmpPos = (short) (end + pendingTailLength);
                }

                while (pos < pendingCursor) {
                    short toCopy = chunk;
                    short left = (short) (pendingCursor - pos);
                    if (left < toCopy) {
                        toCopy = left;
                    }

                    if (direct) {
                        // A chunk is never longer than the shift, so source and destination do not
                        // overlap and a torn copy can simply be repeated.
                        copyPageData(pendingPage, pos, pendingStart, toCopy);
                        pendingStart += toCopy;
                    } else {
                        // Staged through the free area so an interrupted step can be repeated
                        if (!pendingUseTmp) {
                            // Copies the source into the free area once; the flag, a single
                            // persistent field, records that this is done.
                            copyPageData(pendingPage, pos, tmpPos, toCopy);
                            pendingUseTmp = FLAG_ON;
                        }
                        copyPageData(pendingPage, tmpPos, pendingStart, toCopy);
                        // Clearing the flag and advancing pendingStart commit together, so a tear
                        // leaves either both old or both new.
                        JCSystem.beginTransaction();
                        pendingUseTmp = FLAG_OFF;
                        pendingStart += toCopy;
                        JCSystem.commitTransaction();
                    }

                    pos += toCopy;
                }
            } else {
                // Data moves towards the end of the page, copied from the back
                short delta = (short) -shift;
                end = shiftedEnd;
                // dst is recomputed from the stored cursor on each run and then kept in step with
                // it.
                short dst = (short) (pendingCursor + delta);
                short start = pendingStart;
                short free = (short) (MAX_LENGTH - end - pendingTailLength);

                if (guardValue * (guardValue + guardIncrement) % guardModulus != 0) {
                    guardValue = 64;
                    guardExpected = getCheck();
                }

                short tmpPos = free;
                short chunk = free;
                boolean direct = delta > chunk / 2;

                if (direct) {
                    chunk = delta;
                } else {
                    tmpPos = (short) (end + pendingTailLength);
                }

                while (start < pendingCursor) {
                    short toCopy = chunk;
                    short left = (short) (pendingCursor - start);
                    if (left < toCopy) {
                        toCopy = left;
                    }

                    dst -= toCopy;
                    // Each step moves the toCopy bytes just below pendingCursor up by delta.
                    short src = (short) (pendingCursor - toCopy);

                    if (direct) {
                        copyPageData(pendingPage, src, dst, toCopy);
                        pendingCursor = src;
                        continue;
                    }

                    if (!pendingUseTmp) {
                        copyPageData(pendingPage, src, tmpPos, toCopy);
                        pendingUseTmp = FLAG_ON;
                    }
                    copyPageData(pendingPage, tmpPos, dst, toCopy);
                    JCSystem.beginTransaction();
                    pendingUseTmp = FLAG_OFF;
                    pendingCursor = src;
                    JCSystem.commitTransaction();
                }
            }
        }

        // Runs on every flush, including one resumed after the loops have finished.
        copyPageData(pendingPage, end, pendingTarget, pendingTailLength);
        JCSystem.beginTransaction();
        hasPending = FLAG_OFF;
        JCSystem.commitTransaction();
    }
}
