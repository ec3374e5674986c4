/*
 * Records an ApiException's error code name, or an empty string when there is none.
 */
package app.keys

import com.assaabloy.mobilekeys.api.internal.util.ApiException

class ExceptionEvent(exception: ApiException) :
    Event(Type.EXCEPTION, "code" to exception.errorCode?.name.orEmpty())
