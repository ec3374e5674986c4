package app.keys

/**
 * An analytics event: [type] names it, [values] are its properties and [numbers] are the counts it adds
 * to the user's profile. [Kind] is the same as [Type]; `Item` is the same as [Event].
 */
abstract class Event(val type: Type, vararg entries: Pair<String, Any>) {

    enum class Type {
        METRIC, IDENTIFY, START, CANCEL, STEP, COMPLETE, EXCEPTION, AKE, PERSONALIZE,
        INT_CODE_A, INT_CODE_B, INT_CODE_EXTRA, API_ERROR, RESULT_LIMIT, RESULT_FAILED,
        STORAGE_ERROR, INVALID_KEY, KEYS_MIGRATED, KEY_MIGRATION_FAILED;

        val value: String get() = name
    }

    typealias Kind = Type

    /** How a result ended: over the retry limit, or failed with a reason. */
    sealed class Outcome(val kind: Kind) {
        object Limit : Outcome(Kind.RESULT_LIMIT)
        class Failed(val reason: String) : Outcome(Kind.RESULT_FAILED)
    }

    val kind: Kind get() = type

    open val values: Map<String, Any> = linkedMapOf(*entries)

    open val numbers: Map<String, Number> get() = emptyMap()

    val simpleName: String get() = simpleNameOf(this)
}
