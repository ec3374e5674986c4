/*
 * Maps each info kind to one StatusWord so a reader link's status word can be turned into an info
 * type.
 */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.apdu.StatusWord;

/** The kind of an info event, read from a status word. */
public enum ReaderConnectionInfoType {
    INFO_NO_INFO(StatusWord.NO_ERROR),
    INFO_FILE_NOT_FOUND(StatusWord.FILE_NOT_FOUND),
    INFO_WRONG_LENGTH(StatusWord.WRONG_LENGTH),
    INFO_UNKNOWN(StatusWord.UNKNOWN);

    private final StatusWord statusWord;

    ReaderConnectionInfoType(StatusWord statusWord) {
        this.statusWord = statusWord;
    }

    public static ReaderConnectionInfoType fromStatusWord(StatusWord statusWord) {
        // Searches the constants in declaration order and returns the first whose word equals the
        // given one.
        for (ReaderConnectionInfoType type : values()) {
            if (type.statusWord.equals(statusWord)) {
                return type;
            }
        }
        // Any word without a constant of its own, and StatusWord.UNKNOWN itself, gives
        // INFO_UNKNOWN.
        return INFO_UNKNOWN;
    }
}
