/*
 * A checked exception for a failed key migration, with a message and, optionally, the cause.
 */
package com.assaabloy.mobilekeys.api;

/** A key migration failed. */
public class MigrationException extends Exception {
    public MigrationException(String message) {
        super(message);
    }

    public MigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
