package app.keys

/** Receives reader and analytics events; every method does nothing unless overridden. */
interface ReaderEventListener {
    fun onOpened() {}
    fun onMessage(message: String) {}
    fun onStatusReport(error: String, code: Int) {}
    fun onStateChanged(state: ReaderEvent.State) {}
    fun onEvent(event: ReaderEvent) {}
    fun onEvent(event: Event) {}
    fun registerSuperProperties() {}
    fun identifyUser(userData: String, subscriberId: Int) {}
    fun startTimedEvent(type: Event.Type) {}
    fun setUserProperties(userData: String) {}
}
