/*
 * An IOException for a failed SeosResource link, always made with a message and a cause.
 */
package com.assaabloy.mobilekeys.api;

import java.io.IOException;

/** A SeosResource link failed. */
public class SeosResourceException extends IOException {
    public SeosResourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
