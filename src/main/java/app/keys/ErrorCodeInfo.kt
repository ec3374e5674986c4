/*
 * Builds an INT_CODE_A error event from an integer value and an internal error code, storing the
 * code's name as a String, or an Int 0 when no code is given.
 */
package app.keys

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

internal class ErrorCodeInfo : ErrorEvent {
    constructor(value: Int, code: InternalErrorCode) :
            super(Event.Kind.INT_CODE_A, INT_VALUE to value, CODE to code.name)

    // Without an error code the code entry is 0
    internal constructor(value: Int) :
            super(Event.Kind.INT_CODE_A, INT_VALUE to value, CODE to 0)

    companion object {
        private var INT_VALUE = StringDecoder.decode("", '\u00d8', '\u0000')
        private var CODE = StringDecoder.decode("", '\u00d5', '\u0000')
    }
}
