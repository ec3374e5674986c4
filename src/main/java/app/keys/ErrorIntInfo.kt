/*
 * Builds an INT_CODE_B error event from an integer value and an internal error code, whose entry
 * is the code's name as a String, or an Int 0 without one.
 */
package app.keys

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

internal class ErrorIntInfo : ErrorEvent {
    constructor(value: Int, code: InternalErrorCode) :
            super(Event.Kind.INT_CODE_B, VALUE to value, CODE to code.name)

    // Without an error code the code entry is 0
    internal constructor(value: Int) :
            super(Event.Kind.INT_CODE_B, VALUE to value, CODE to 0)

    companion object {
        private var VALUE = StringDecoder.decode("", '\u00e4', '\u0003')
        private var CODE = StringDecoder.decode("", '\u00ab', '\u0004')
    }
}
