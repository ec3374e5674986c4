/*
 * Declares the storage applet's shareable interface. Because it extends Shareable, another applet
 * can call it across the Java Card firewall. Every index, offset and length is a short, so no
 * value above 32767 can be passed.
 */
package app.keys;

import javacard.framework.Shareable;

/** The storage applet's shareable interface: pages of bytes, TLV reads and page encryption. */
public interface PagedStorage extends Shareable {
    short getVersion();

    short getPageSlots();

    short copyPageData(short index, short srcStart, short destStart, short len);

    /**
     * Copies from a caller's array into a page, given by its index.
     */
    short writeFromArray(byte[] source, short srcStart, short index, short destStart, short len);

    /**
     * Copies the other way, from a page into a caller's array.
     */
    short copyFromPage(short index, short srcStart, byte[] destPage, short destStart, short len);

    /**
     * Copies between two pages given by their indexes.
     */
    short copyBetweenPages(short srcPage, short srcStart, short destPage, short destStart, short len);

    /**
     * Compares a caller's bytes against a page and gives a byte result.
     */
    byte compareArray(byte[] rawData, short rawOffset, short index, short pageOffset, short length);

    byte comparePages(short index, short offsetA, short offsetB, short length);

    /**
     * The same kind of comparison, but between two pages, each with its own offset.
     */
    byte comparePagesAt(short pageA, short offsetA, short pageB, short offsetB, short length);

    byte getByte(short index, short offset);

    short getShort(short index, short offset);

    short putByte(short index, short destStart, byte value);

    short putShort(short index, short destStart, short value);

    short getLastIndex();

    short getNextIndex();

    void replacePage(short previous, short endIndex);

    void removePage(short index);

    /**
     * Decrypts into a caller's buffer. cryptInPlace, below, works inside the page instead.
     */
    short decryptPage(short srcIndex, short srcPos, byte[] dstBuf, short dstPos, short dataLen);

    void cryptInPlace(short index, short srcStart, short len);

    void encryptPage(short srcIndex, short srcStart, short cipherLen, byte[] dstBuf, short dstStart);

    /**
     * Takes no length, so the key size is fixed by the implementation.
     */
    void setKey(byte[] keyBytes, short keyOffset);

    /**
     * Writes the key into keyBuf from outputOffset.
     */
    byte readKey(byte[] keyBuf, short outputOffset);

    short readPageHeader(short idx, short srcOffset);

    short readPageTag(short idx, short pageOffset);

    short readPageLength(short idx, short offset);

    short readPageTotalLength(short pageIndex, short pageOffset);

    /**
     * Takes a source buffer and offset but no length.
     */
    short writeRecord(byte[] srcBuf, short srcOffset, short destPageIndex, short destOffset);

    void initWindow(short page, short shift, short start, short target, short tailLength, short end);

    short writePageLength(short pageIndex, short pageOffset, short tag, short lengthValue);

    void flush();
}
