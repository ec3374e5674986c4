// Stand-in for the vendor's MigrationException: a key migration failed.
package com.assaabloy.mobilekeys.api;

public class MigrationException extends Exception {
    public MigrationException(String message) {
        super(message);
    }

    public MigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
