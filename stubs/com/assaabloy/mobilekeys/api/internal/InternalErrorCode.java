// Stand-in for the vendor's InternalErrorCode: the library's internal error codes (only those the files name).
package com.assaabloy.mobilekeys.api.internal;

public enum InternalErrorCode {
    UNKNOWN_ERROR,
    API_SESSION_CLOSED,
    ENDPOINT_ERROR,
    DATA_STORAGE_ENCRYPTION_FAILED,
    DATA_STORAGE_DECRYPTION_FAILED
}
