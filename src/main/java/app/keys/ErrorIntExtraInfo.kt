/*
 * Builds an INT_CODE_EXTRA error event from an integer value, an internal error code and an extra
 * integer; the code entry is the code's name as a String, or an Int 0 without a code.
 */
package app.keys

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

internal class ErrorIntExtraInfo : ErrorEvent {
    constructor(value: Int, code: InternalErrorCode, extra: Int) :
            super(Event.Kind.INT_CODE_EXTRA, INT_VALUE to value, CODE to code.name, EXTRA to extra)

    // Without an error code the code entry is 0
    internal constructor(value: Int, extra: Int) :
            super(Event.Kind.INT_CODE_EXTRA, INT_VALUE to value, CODE to 0, EXTRA to extra)

    companion object {
        private var INT_VALUE = StringDecoder.decode("", '\u00d0', '\u0003')
        private var CODE = StringDecoder.decode("", '\u00f8', '\u0004')
        private var EXTRA = StringDecoder.decode("", 'M', '\u0001')
    }
}
