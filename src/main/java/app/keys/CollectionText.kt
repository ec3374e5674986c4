package app.keys

/**
 * Returns a string containing the results of applying the given [transform] function
 * to each element in [iterable], separated by [separator].
 */
@JvmOverloads
fun <T> joinToString(
    separator: CharSequence,
    iterable: Iterable<T>,
    transform: ((T) -> String)? = { it.toString() }
): String {
    return iterable.joinToString(separator = separator, transform = transform)
}
