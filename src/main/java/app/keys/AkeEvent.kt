package app.keys

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

/** The [count]th AKE command of a run; without an error code the code entry is 0. */
class AkeEvent @JvmOverloads constructor(step: Int, count: Int, error: InternalErrorCode? = null) :
    Event(Type.AKE, "step" to step, "count" to count, "code" to (error?.name ?: 0))
