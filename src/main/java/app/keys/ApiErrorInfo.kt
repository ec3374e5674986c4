package app.keys

import com.assaabloy.mobilekeys.api.internal.util.ApiException
import java.util.Collections

internal class ApiErrorInfo(e: ApiException?) : ErrorEvent(
    Event.Kind.API_ERROR,
    ERROR_MESSAGE to e?.let { e.getStackTraceString() }.orEmpty(),
    ERROR_CODE to e?.errorCode?.name.orEmpty()
) {
    override val numbers: Map<String, Number> get() {
        return Collections.singletonMap(SIZE, 1)
    }

    companion object {
        private var ERROR_MESSAGE = gggggn.bЪЪЪ042AЪ042AЪ("", '"', '\u0004')
        private var ERROR_CODE = gggggn.bЪ042AЪ042AЪ042AЪ("", '\u00f4', '\u0017', '\u0002')
        private var SIZE = gggggn.bЪ042AЪ042AЪ042AЪ("", 'a', '\u00a4', '\u0000')
    }
}
