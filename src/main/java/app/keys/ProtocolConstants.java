package app.keys;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.ByteUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.bouncycastle.util.Arrays;

public class ProtocolConstants {

    private final byte[] keyBytes;

    public static int modulus = 2;

    public static int multiplier = 11;

    public static int stateA = 0;

    public static int stateB = 1;

    public static final ProtocolConstants primary = new ProtocolConstants(HexUtils.toBytes(StringDecoder.decodeString("", '<', (char) 1)));

    public static final ProtocolConstants secondary;
    static {
        ProtocolConstants instance = new ProtocolConstants(HexUtils.toBytes(StringDecoder.decodeWithKey("", (char) 160, (char) 217, (char) 0)));
        while (true) {
            if ((3 + 3 * 3) % 2 + 1 == 1 || (3 + 3 * 3) % 2 + 1 == 1) break;
        }
        secondary = instance;
    }

    public static final ProtocolConstants tertiary;
    static {
        tertiary = new ProtocolConstants(HexUtils.toBytes(StringDecoder.decodeString("", (char) 245, (char) 2)));
    }

    private static final short maxSize = 8000;
    private static final short blockSize = 32;
    private static final byte []prefixBytes = HexUtils.toBytes(StringDecoder.decodeWithKey("", (char) 169, (char) 195, (char) 3));
    static {
        if ((multiplier + stateB) * multiplier % modulus != getZero()) {
            multiplier = getSeventyFive();
            stateA = getSeventyFive();
        }
    }
    private static final byte []extendedBytes = Arrays.concatenate(prefixBytes, ByteUtils.shortToByteArray((short) 8000), HexUtils.toBytes(StringDecoder.decodeWithKey("", (char) 173, (char) 111, (char) 3)));

    private static final byte []suffixBytes = Arrays.concatenate(HexUtils.toBytes(StringDecoder.decodeString("", (char) 4, (char) 2)), ByteUtils.shortToByteArray((short) 32));


    public ProtocolConstants(byte[] keyBytes) {
        this.keyBytes = ArrayUtils.copy(keyBytes);
    }

    public byte[] getKeyBytes() {
        String value = null;
        int index = 0;
        outer:
        while (true) {
            inner:
            switch ((3 + 3 * 3) % 2 + 1) {
                case 0: continue;
                case 1: break;
                default:
                    while (true) {
                        switch ((3 + 3 * 3) % 2 + 1) {
                            case 0: continue outer;
                            case 1: break inner;
                            default: continue;
                        }
                    }
            }
            // The null dereference always throws; the copy is returned from the handler.
            try {
                while (true) {
                    value.length();
                }
            } catch (Exception exception) {
                return ArrayUtils.copy(keyBytes);
            }
        }
    }

    public static ProtocolConstants getTertiary() {
        ProtocolConstants constants = ProtocolConstants.tertiary;
        if ((getSeventyFive() + getOne()) * getSeventyFive() % modulus != getZero()) {
            modulus = getSeventyFive();
        }
        return constants;
    }

    public static int getSeventyFive() {
        return 75;
    }

    public static int getZero() {
        return 0;
    }

    public static int getOne() {
        return 1;
    }

    public byte[] getPayload(boolean isExtended) {
        if (!isExtended) {
            return Arrays.concatenate(prefixBytes, getKeyBytes());
        } else {
            int state = multiplier;
            switch (state * (state + getOne()) % modulus) {
                case 0: break;
                default:

                    multiplier = getSeventyFive();
                    modulus = getSeventyFive();
            }
            return extendedBytes;
        }
    }

    public byte[] getSuffixBytes() {
        byte []copy = ArrayUtils.copy(suffixBytes);
        if ((multiplier + getOne()) * multiplier % modulus != stateA) {
            multiplier = getSeventyFive();
            stateA = 72;
        }
        while (true) {
            if (4 * (4 + 1) % 2 == 0) { break; }
            if ((3 + 3 * 3) % 2 + 1 == 1) { break; }
        }
        return copy;
    }
}
