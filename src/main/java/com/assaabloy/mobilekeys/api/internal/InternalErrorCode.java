package com.assaabloy.mobilekeys.api.internal;

/** The library's internal error codes. */
public enum InternalErrorCode {
    UNKNOWN_ERROR,
    API_SESSION_CLOSED,
    ENDPOINT_ERROR,
    DATA_STORAGE_ENCRYPTION_FAILED,
    DATA_STORAGE_DECRYPTION_FAILED
}
