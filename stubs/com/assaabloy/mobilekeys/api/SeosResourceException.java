// Stand-in for the vendor's SeosResourceException: a SeosResource link failed.
package com.assaabloy.mobilekeys.api;

import java.io.IOException;

public class SeosResourceException extends IOException {
    public SeosResourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
