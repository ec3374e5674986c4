package app.keys

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

/** A protocol step; without an error code the code entry is 0. */
class StepEvent @JvmOverloads constructor(step: Int, error: InternalErrorCode? = null) :
    Event(Type.STEP, "step" to step, "code" to (error?.name ?: 0))
