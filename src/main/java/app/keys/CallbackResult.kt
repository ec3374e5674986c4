package app.keys

import com.assaabloy.mobilekeys.api.MobileKeysCallback

/** A successful result that hands on the caller's [callback]. */
class CallbackResult(val callback: MobileKeysCallback) : TaskResult {
    override val isSuccess: Boolean get() = true
}
