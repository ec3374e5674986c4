package app.keys

/** A stored key named [name], in state [qtyserial]. */
data class ActiveKey(val name: String, val qtyserial: State) {
    enum class State { ACTIVE, INACTIVE, ERROR }
}

internal fun nameOf(key: ActiveKey): String = key.name
