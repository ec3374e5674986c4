/*
 * An unchecked exception that carries only a message, which may be null.
 */
package app.keys

class SeosRuntimeException(message: String?) : RuntimeException(message)
