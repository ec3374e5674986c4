/*
 * Wraps an optional ApiException as an API_ERROR event holding its stack trace and error code
 * name, each an empty string when missing.
 */
package app.keys

import com.assaabloy.mobilekeys.api.internal.util.ApiException
import java.util.Collections

internal class ApiErrorInfo(e: ApiException?) : ErrorEvent(
    Event.Kind.API_ERROR,
    ERROR_MESSAGE to e?.let { e.getStackTraceString() }.orEmpty(),
    ERROR_CODE to e?.errorCode?.name.orEmpty()
) {
    // The numbers map always holds a count of 1 under the size key.
    override val numbers: Map<String, Number> get() {
        return Collections.singletonMap(SIZE, 1)
    }

    companion object {
        private var ERROR_MESSAGE = StringDecoder.decode("", '"', '\u0004')
        private var ERROR_CODE = StringDecoder.decode("", '\u00f4', '\u0017', '\u0002')
        private var SIZE = StringDecoder.decode("", 'a', '\u00a4', '\u0000')
    }
}
