/*
 * Builds a failure result that carries a status code and an error code name, and picks its outcome
 * from an attempt total.
 */
package app.keys

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

internal class ErrorResponse : ResultBase {

    constructor(result: Int, total: Int, error: InternalErrorCode)
            : super(buildResult(total), statusKey to result, codeNameKey to error.name)

    /**
     * With no error code given, the code-name entry holds 0 in place of a name.
     */
    constructor(result: Int, total: Int)
            : super(buildResult(total), statusKey to result, codeNameKey to 0)


    companion object {
        private var statusKey: String = StringDecoder.decodeString("", 205.toChar(), 3.toChar())
        private var codeNameKey: String = StringDecoder.decodeWithKey("", 87.toChar(), 26.toChar(), 3.toChar())
        private val limit = 2
        // Totals above limit map to Limit. Any other count, for example 1, gives a Failed outcome
        // whose text is a decoded prefix followed by "1".
        private fun buildResult(count: Int): Event.Outcome {
            return if (count > limit) {
                Event.Outcome.Limit
            } else {
                Event.Outcome.Failed(StringBuilder(StringDecoder.decodeString("", 7.toChar(), 4.toChar())).append(count).toString())
            }
        }
    }

}
