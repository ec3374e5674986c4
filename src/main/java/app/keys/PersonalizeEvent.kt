package app.keys

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

/** A PERSONALIZE command after [polls] POLL commands; without an error code the code entry is 0. */
class PersonalizeEvent private constructor(step: Int, code: Any, polls: Int) :
    Event(Type.PERSONALIZE, "step" to step, "code" to code, "polls" to polls) {

    constructor(step: Int, polls: Int) : this(step, 0, polls)

    constructor(step: Int, error: InternalErrorCode, polls: Int) : this(step, error.name, polls)
}
