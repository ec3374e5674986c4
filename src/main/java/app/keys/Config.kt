package app.keys

/** A setting of a given [kind] with its [values]. */
interface Config {
    enum class Kind { LIST }

    val kind: Kind
    val values: Map<String, Any>
}
