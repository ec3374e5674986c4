// Stand-in for the Java Card API's javacard.framework.ISO7816: the status words the files use.
package javacard.framework;

public interface ISO7816 {
    short SW_NO_ERROR = (short) 0x9000;
    short SW_WRONG_DATA = (short) 0x6A80;
    short SW_FILE_NOT_FOUND = (short) 0x6A82;
    short SW_FILE_FULL = (short) 0x6A84;
}
