/*
 * An unchecked exception tagged with an InternalErrorCode whose name becomes the message, so
 * ENDPOINT_ERROR gives the message "ENDPOINT_ERROR".
 */
package com.assaabloy.mobilekeys.api.internal.util;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

/** An unchecked error that carries an InternalErrorCode. */
public class ApiException extends RuntimeException {
    private final InternalErrorCode errorCode;

    public ApiException(InternalErrorCode errorCode) {
        this(errorCode, null);
    }

    public ApiException(InternalErrorCode errorCode, Throwable cause) {
        // A null errorCode throws NullPointerException here, before the field is set.
        super(errorCode.name(), cause);
        this.errorCode = errorCode;
    }

    public InternalErrorCode getErrorCode() {
        return errorCode;
    }
}
