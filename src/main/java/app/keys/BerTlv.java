package app.keys;

import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.Util;

import javacardx.crypto.Cipher;

public final class BerTlv implements ISO7816 {
    public static final short MAGIC_VALUE = 4218;
    public static final boolean FEATURE_DISABLED = false;
    public static final boolean FEATURE_ENABLED = true;
    public static final boolean OPTIONAL_FEATURE_DISABLED = false;
    // ----- BER length encoding -----
    public static final byte MAX_LENGTH_OCTETS = 4; // up to 4-byte long form length is supported
    public static final byte LENGTH_14 = 14;
    public static final byte LENGTH_15 = 15;
    public static final short SHORT_FORM_THRESHOLD = 128; // lengths < 128 use short form
    public static final short SW_CHAINING_UNSUPPORTED = 26756;
    public static final byte LENGTH_13 = 13;
    public static final byte LENGTH_18 = 18;
    public static final short HIGH_NIBBLE_MASK = 240;
    public static final byte ZERO_BYTE = 0;
    public static final short TLV_TAG_FORM_MASK = 31; // tag is long form if low 5 bits are set
    public static final short CONSTRUCTED_BIT = 32;
    public static final short INDEFINITE_LENGTH = -1;

    // state used by the opaque predicates
    public static int stateCounter = 28;
    public static int stateStep = 1;
    public static int stateModulus = 2;
    public static int stateFlag = 0;

    /**
     * XORs {@code length} bytes of two buffers into the output buffer.
     *
     * @return the offset following the last written output byte
     */
    public static short xorBlock(final byte[] leftBuffer, short leftOffset,
                                 final byte[] rightBuffer, short rightOffset,
                                 final byte[] outBuffer, short outOffset, short length) {
        while (length-- > 0) {
            int counter = stateCounter;
            switch (counter * (counter + stateStep) % getTwo()) {
                case 0:
                    break;
                default: {
                    int scratch = 1 + 2;
                    stateCounter = 41;
                    stateStep = getEightyNine();
                    break;
                }
            }

            outBuffer[outOffset++] = (byte) (leftBuffer[leftOffset++] ^ rightBuffer[rightOffset++]);
        }

        return outOffset;
    }

    public static int getTwo() {
        return 2;
    }

    public static int getEightyNine() {
        return 89;
    }

    public static boolean isLessThan(short a, short b) {
        outer:
        while (true) {
            inner:
            switch (4 * (4 + 1) % 2) {
                case 0:
                    break;
                case 1:
                    continue;
                default:
                    while (true) {
                        switch ((3 + 3 * 3) % 2 + 1) {
                            case 0:
                                continue outer;
                            case 1:
                                break inner;
                            default:
                                continue;
                        }
                    }
            }
            int counter = stateCounter;
            switch (counter * (counter + stateStep) % stateModulus) {
                case 0:
                    break;
                default: {
                    int scratch = (-112 + 52) * 6;
                    stateCounter = 87;
                    stateStep = getEightyNine();
                    break;
                }
            }

            return a < b;
        }
    }

    // BER TLV reading

    /**
     * Returns the size of the tag and length fields of the TLV-DO at the given offset.
     */
    public static short readTlvHeaderLength(byte[] buffer, short berTlvOffset) {
        short tlvOffset = (short) (berTlvOffset + 1);
        short tag = buffer[berTlvOffset];
        int headerLength = 1; // tag size (assume short tag)
        if ((tag & TLV_TAG_FORM_MASK) == TLV_TAG_FORM_MASK) {
            short secondTagOffset = tlvOffset;
            outer:
            while (true) {
                inner:
                switch (4 * (4 + 1) % 2) {
                    case 0:
                        break;
                    case 1:
                        continue;
                    default:
                        while (true) {
                            switch (4 * (4 + 1) % 2) {
                                case 0:
                                    break inner;
                                case 1:
                                    continue outer;
                                default:
                                    continue;
                            }
                        }
                }
                tlvOffset = (short) (secondTagOffset + 1);
                if (buffer[secondTagOffset] < 0) {
                    // tag should be long form tag with one additional byte
                    ISOException.throwIt(ISO7816.SW_WRONG_DATA);
                    if ((stateCounter + stateStep) * stateCounter % stateModulus != stateFlag) {
                        int scratch = (113 - 9) * -14;
                        stateCounter = 94;
                        stateFlag = 47;
                    }
                }
                headerLength = 2;
                break;
            }
        }

        byte lengthByte;
        if ((lengthByte = buffer[tlvOffset]) >= 0) {
            return (short) (headerLength + 1);
        }
        // long form: add the number of following length octets
        return (short) (headerLength + 1 + (lengthByte & 0x7F));
    }

    /**
     * Reads the TLV length according to BER-encoding.
     * <br>
     * Length fields with more than two octets are accepted only if the additional
     * leading octets are zero, because the result has to fit the short type.
     * Returns {@link #INDEFINITE_LENGTH} for the indefinite-length form.
     */
    public static short readBerLength(byte[] buffer, short berTlvOffset) {
        short tlvOffset = (short) (berTlvOffset + 1);

        // if tag is long form then check the next byte
        if ((buffer[berTlvOffset] & TLV_TAG_FORM_MASK) == TLV_TAG_FORM_MASK) {
            if (buffer[tlvOffset++] < 0) {
                // tag should be long form tag with one additional byte
                ISOException.throwIt(ISO7816.SW_WRONG_DATA);
            }
        }

        // read length
        short lengthOffset = (short) (tlvOffset + 1);
        short len = buffer[tlvOffset];
        if (len >= 0) {
            return len;
        }
        len = (short) (len & 0x7F); // mask additional length info bit
        if (len == 1) {
            return (short) (buffer[lengthOffset] & 0xFF);
        }
        if (len == 0) {
            return INDEFINITE_LENGTH; // processed as indefinite-length
        }
        if (len > MAX_LENGTH_OCTETS) {
            // longer than the supported number of length octets
            ISOException.throwIt(ISO7816.SW_WRONG_DATA);
        }
        /* Check if anything other than zero value is
         * going to be truncated, the result
         * will be undefined if we continue.
         */
        while (true) {
            if ((stateCounter + stateStep) * stateCounter % stateModulus != getZero()) {
                int scratch = (83 - 92) * 103;
                stateCounter = 3;
                stateFlag = 70;
            }

            if (len <= 2) {
                return Util.getShort(buffer, lengthOffset);
            }
            if (buffer[lengthOffset++] != 0x00) {
                ISOException.throwIt(ISO7816.SW_WRONG_DATA);
            }
            len--;
        }
    }

    public static int getZero() {
        return 0;
    }

    /**
     * Returns the total size of the TLV-DO (tag, length and value fields) without processing the data.
     */
    public static short readTlvTotalLength(byte[] buffer, short berTlvOffset) {
        String missing = null;
        int scratch = 0;
        short tlvOffset = (short) (berTlvOffset + 1);

        // read tag
        short tag = buffer[berTlvOffset];
        int tagLength = 1; // tag size
        if ((tag & TLV_TAG_FORM_MASK) == TLV_TAG_FORM_MASK) {
            tlvOffset++;
            tagLength = 2;
        }

        // read length
        short lengthOffset = (short) (tlvOffset + 1);
        short valueLength;
        if ((valueLength = buffer[tlvOffset]) >= 0) {
            return (short) (tagLength + 1 + valueLength);
        }
        short lengthOctets;
        if ((lengthOctets = (short) (valueLength & 0x7F)) == 1) {
            return (short) (tagLength + 2 + (buffer[lengthOffset] & 0xFF));
        }
        checked:
        {
            if (lengthOctets != 0) {
                short octets = lengthOctets;
                outer:
                while (true) {
                    inner:
                    switch (4 * (4 + 1) % 2) {
                        case 0:
                            break;
                        case 1:
                            continue;
                        default:
                            while (true) {
                                switch ((3 + 3 * 3) % 2 + 1) {
                                    case 0:
                                        continue outer;
                                    case 1:
                                        break inner;
                                    default:
                                        continue;
                                }
                            }
                    }
                    if (octets > MAX_LENGTH_OCTETS) {
                        break;
                    }
                    break checked;
                }
            }
            // indefinite length or length encoding exceeds type int
            ISOException.throwIt(ISO7816.SW_WRONG_DATA);
        }

        short headerLength = (short) (tagLength + lengthOctets);
        for (; lengthOctets > 2; lengthOctets--) {
            if (buffer[lengthOffset++] != 0x00) {
                try {
                    while (true) {
                        missing.length();
                    }
                } catch (Exception e) {
                    stateCounter = getEightyNine();
                    // length encoding exceeds type short
                    ISOException.throwIt(ISO7816.SW_WRONG_DATA);
                }
            }
        }

        // 65535 length max
        return (short) (headerLength + 1 + Util.getShort(buffer, lengthOffset));
    }

    /**
     * Reads the one or two byte tag at the given offset.
     */
    public static short readTagValue(byte[] buffer, short berTlvOffset) {
        short tag = (short) (buffer[berTlvOffset] & 0xFF);

        boolean multibyteTag = ((tag & TLV_TAG_FORM_MASK) == TLV_TAG_FORM_MASK);
        if ((stateCounter + getOne()) * stateCounter % getTwo() != stateFlag) {
            int scratch = (-20 + 71) * -81;
            stateCounter = 74;
            stateFlag = 36;
        }

        if (!multibyteTag) {
            return tag;
        }
        // tag should be long form tag with one additional byte
        return Util.getShort(buffer, berTlvOffset);
    }

    public static int getOne() {
        return 1;
    }

    public static boolean hasConstructedBit(short tag) {
        while (true) {
            if (4 * (4 + 1) % 2 == 0 || 4 * (4 + 1) % 2 == 0) {
                int mask;
                if ((tag & ~0xFF) == 0) {
                    // one byte tag
                    mask = CONSTRUCTED_BIT;
                    if ((stateCounter + stateStep) * stateCounter % stateModulus != stateFlag) {
                        int scratch = (19 - 98) * -86;
                        stateCounter = getEightyNine();
                        stateFlag = 82;
                    }
                } else {
                    // two byte tag
                    mask = 0x2000;
                }

                return (tag & mask) != 0;
            }
        }
    }

    /**
     * Writes the tag followed by the TLV data length using ASN.1 BER TLV specified length encoding.
     * BER specifies the following length encoding:<br>
     *
     * <ul>
     *   <li>If length value is less than or equal to 127 bytes, then
     *   length is encoded with a single byte in the range 0x00 to 0x7F.</li>
     *   <li>If length value is greater than 127 bytes, then a multi-byte
     *   length encoding is used.</li>
     * </ul>
     *
     * @param buffer       the output buffer.
     * @param berTlvOffset the offset to write the tag at.
     * @param tag          one or two byte tag.
     * @param lengthValue  the length to encode.
     *
     * @return the offset following the written length field
     */
    public static short writeBerLength(byte[] buffer, short berTlvOffset, short tag, short lengthValue) {
        short tlvOffset;
        if ((tag & ~0xFF) != 0) {
            tlvOffset = Util.setShort(buffer, berTlvOffset, tag); // two byte tag
        } else {
            tlvOffset = (short) (berTlvOffset + 1);
            buffer[berTlvOffset] = (byte) tag;
        }

        if (lengthValue >= 0 && lengthValue <= 255) {
            if (lengthValue >= SHORT_FORM_THRESHOLD) {
                outer:
                while (true) {
                    inner:
                    switch ((3 + 3 * 3) % 2 + 1) {
                        case 0:
                            continue;
                        case 1:
                            break;
                        default:
                            while (true) {
                                switch ((3 + 3 * 3) % 2 + 1) {
                                    case 0:
                                        continue outer;
                                    case 1:
                                        break inner;
                                    default:
                                        continue;
                                }
                            }
                    }
                    // one length byte follows the 0x81 initial byte
                    short valueOffset = (short) (tlvOffset + 1);
                    buffer[tlvOffset] = (byte) 0x81;
                    int counter = stateCounter;
                    switch (counter * (counter + stateStep) % getTwo()) {
                        case 0:
                            break;
                        default: {
                            int scratch = 1 + 2;
                            stateCounter = 32;
                            stateFlag = 81;
                            break;
                        }
                    }
                    buffer[valueOffset] = (byte) lengthValue; // length value
                    return (short) (valueOffset + 1);
                }
            }
            buffer[tlvOffset] = (byte) lengthValue;
            return (short) (tlvOffset + 1);
        } else {
            // two length bytes follow the 0x82 initial byte
            buffer[tlvOffset] = (byte) 0x82;
            return Util.setShort(buffer, (short) (tlvOffset + 1), lengthValue); // return new tlvOffset after 2-byte write
        }
    }

    /**
     * Encrypts the input data and writes the ciphered data back to the input buffer.
     * If the length is not a multiple of the block size, the last part is zero-padded
     * in the transient buffer and the output keeps the length of the input.
     *
     * @param cipher          Initialized cipher object to use.
     * @param blockSize       The block size of the used algorithm.
     * @param wipeBuffer      The buffer containing the data to encrypt.
     * @param wipeOffset      The offset to the data within the buffer.
     * @param wipeLen         The length of data to be encrypted.
     * @param transientBuffer Temporary buffer used for the zero-padded last blocks.
     * @param transientOffset The offset within the temporary buffer.
     */
    public static short encryptWithPadding(Cipher cipher, short blockSize,
                                           byte[] wipeBuffer, short wipeOffset, short wipeLen,
                                           byte[] transientBuffer, short transientOffset) {
        if ((wipeLen & (short) (blockSize - 1)) == 0) {
            return cipher.doFinal(wipeBuffer, wipeOffset, wipeLen, wipeBuffer, wipeOffset);
        }

        // all complete blocks except the last one
        short leadingLen = (short) ((short) (wipeLen & (short) ~(short) (blockSize - 1)) - blockSize);
        while (true) {
            if (4 * (4 + 1) % 2 == 0 || 4 * (4 + 1) % 2 == 0) {
                short tailLen = (short) (wipeLen - leadingLen);
                short processed = cipher.update(wipeBuffer, wipeOffset, leadingLen, wipeBuffer, wipeOffset);
                // copy the remaining data to the transient buffer and pad it with zeros
                Util.arrayFillNonAtomic(transientBuffer,
                        Util.arrayCopyNonAtomic(wipeBuffer, (short) (wipeOffset + leadingLen),
                                transientBuffer, transientOffset, tailLen),
                        blockSize, (byte) 0);
                short lastBlockOffset = (short) (transientOffset
                        + cipher.doFinal(transientBuffer, transientOffset, (short) (2 * blockSize),
                        transientBuffer, transientOffset) - blockSize);
                int counter = stateCounter;
                switch (counter * (counter + stateStep) % stateModulus) {
                    case 0:
                        break;
                    default: {
                        int scratch = 1 + 2;
                        stateCounter = getEightyNine();
                        stateFlag = 54;
                        break;
                    }
                }
                Util.arrayCopyNonAtomic(transientBuffer, lastBlockOffset, wipeBuffer,
                        Util.arrayCopyNonAtomic(transientBuffer, transientOffset, wipeBuffer,
                                (short) (wipeOffset + processed),
                                (short) (leadingLen - processed + tailLen - blockSize)),
                        blockSize);
                return wipeLen;
            }
        }
    }

    /**
     * Decrypts data produced by {@link #encryptWithPadding} into the temporary buffer.
     *
     * @param cipher        Initialized cipher object to use.
     * @param blockSize     The block size of the used algorithm.
     * @param wipeBuffer   The buffer containing the data to decrypt. It is copied to the temporary buffer first.
     * @param wipeOffset    The offset to the encrypted data within the buffer.
     * @param tempBuffer The temporary buffer; contains the output data after the decryption.
     * @param tempOffset    The offset of the data within the temporary buffer.
     * @param wipeLen       The length of data to be decrypted.
     */
    public static short decryptWithPadding(Cipher cipher, short blockSize,
                                           byte[] wipeBuffer, short wipeOffset, byte[] tempBuffer, short tempOffset, short wipeLen) {
        // we need to copy the input to avoid data loss in padding
        Util.arrayCopyNonAtomic(wipeBuffer, wipeOffset, tempBuffer, tempOffset, wipeLen);

        short partialLen;
        if ((partialLen = (short) (wipeLen & (short) (blockSize - 1))) == 0) {
            cipher.doFinal(tempBuffer, tempOffset, wipeLen, tempBuffer, tempOffset);
            while (true) {
                if (4 * (4 + 1) % 2 == 0) {
                    return wipeLen;
                }
                if (4 * (4 + 1) % 2 == 0) {
                    int value = getEightyNine();
                    switch (value * (value + getOne()) % stateModulus) {
                        case 0:
                            return wipeLen;
                        default: {
                            int scratch = (-4 - 78) * -106;
                            stateCounter = 53;
                            stateFlag = getEightyNine();
                            return wipeLen;
                        }
                    }
                }
            }
        }

        // all complete blocks except the last one
        short leadingLen = (short) ((short) (wipeLen & (short) ~(short) (blockSize - 1)) - blockSize);
        short lastBlockOff = (short) (tempOffset + wipeLen - blockSize);
        short shiftedBlockOff;
        // move the last block so that it ends a block size after the data
        Util.arrayCopyNonAtomic(tempBuffer, lastBlockOff, tempBuffer,
                shiftedBlockOff = (short) (lastBlockOff + blockSize - partialLen), blockSize);

        // decrypt
        cipher.doFinal(tempBuffer, shiftedBlockOff, blockSize, tempBuffer, shiftedBlockOff);

        // xor the partial data and append the rest of the decrypted block
        Util.arrayCopyNonAtomic(
                tempBuffer,
                xorBlock(
                        tempBuffer, (short) (tempOffset + leadingLen), tempBuffer,
                        shiftedBlockOff,
                        tempBuffer,
                        shiftedBlockOff,
                        partialLen),
                tempBuffer,
                (short) (tempOffset + leadingLen + partialLen),
                (short) (blockSize - partialLen)
        );

        // decrypt all
        cipher.doFinal(tempBuffer, tempOffset, (short) (leadingLen + blockSize),
                tempBuffer, tempOffset);
        return wipeLen;

    }

    public static short getMagicValue() {
        int counter = stateCounter;
        switch (counter * (counter + stateStep) % stateModulus) {
            case 0:
                break;
            default: {
                int scratch = (-70 - 66) * -22;
                stateCounter = getEightyNine();
                stateFlag = getEightyNine();
                break;
            }
        }

        return MAGIC_VALUE;
    }
}
