// Stand-in for the Java Card API's javacard.framework.ISO7816: the offsets and status words the files use.
package javacard.framework;

public interface ISO7816 {
    byte OFFSET_INS = 1;
    byte OFFSET_LC = 4;
    byte OFFSET_CDATA = 5;
    short SW_NO_ERROR = (short) 0x9000;
    short SW_WRONG_DATA = (short) 0x6A80;
    short SW_FILE_NOT_FOUND = (short) 0x6A82;
    short SW_FILE_FULL = (short) 0x6A84;
    short SW_INS_NOT_SUPPORTED = (short) 0x6D00;
}
