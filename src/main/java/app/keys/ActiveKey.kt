package app.keys

/** A stored key named [name], in state [state]. */
data class ActiveKey(val name: String, val state: State) {
    enum class State { ACTIVE, INACTIVE, ERROR }
}

internal fun nameOf(key: ActiveKey): String = key.name
