package app.keys

@PublishedApi
internal inline fun <T> useResource(function: ResourceCloser.() -> T): T =
    ResourceCloser().use(function)

@PublishedApi
internal inline fun <T : Any> (() -> T?).forEachGenerated(action: (T) -> Unit) {
    generateSequence { this() }.forEach(action)
}

@Suppress("UNCHECKED_CAST")
@PublishedApi
internal inline fun <T, U : T> T.ifEqual(other: U, function: (U) -> Unit) {
    if (this == other) function(this as U)
}

@Suppress("UNCHECKED_CAST")
@PublishedApi
internal inline fun <T, U : T> T.ifNotEqual(other: U, function: (T) -> Unit) {
    if (this != other) function(this as T)
}

@PublishedApi
internal fun Any?.isNotNull(): Boolean {
    return this != null
}

@PublishedApi
internal fun Any?.isNull(): Boolean {
    return this == null
}

@PublishedApi
internal inline fun <T> T.isIn(vararg collection: T): Boolean {
    return collection.contains(this)
}

private inline fun <reified T : Any> simpleName(): String =
    T::class.java.simpleName ?: StringDecoder.decodeWithKey("", 'o', 'G', '\u0001')

@PublishedApi
internal fun simpleNameOf(obj: Any): String =
    obj::class.java.simpleName ?: StringDecoder.decodeWithKey("", 'N', '\u0082', '\u0001')

@PublishedApi
internal inline fun <T> T.singletonIterable(): Iterable<T> {
    return listOf(this)
}

@PublishedApi
internal fun CharSequence?.isNullOrEmpty(): Boolean {
    return this === null || isEmpty()
}

@PublishedApi
internal inline fun <T> takeIfOrElse(value: T?, condition: T.() -> Boolean = { true }, orElse: () -> Nothing): T {
    if (value === null || !condition(value)) orElse()
    return value
}

@PublishedApi
internal inline fun <T> T?.requireMatch(condition: T.() -> Boolean = { true }, orElse: () -> Nothing): T {
    if (this === null || !this.condition()) orElse()
    return this
}

@PublishedApi
internal inline fun <T, U> pairIfOrElse(first: T?, second: U?, condition: (T, U) -> Boolean = { _, _ -> true }, orElse: () -> Nothing): Pair<T, U> {
    if (first === null || second === null || !condition(first, second)) orElse()
    return Pair(first, second)
}

// A Boolean passes only when true; any other value passes when it is a T
private inline fun <reified T> T.requireValueOrElse(orElse: () -> Nothing): T {
    if (this is Boolean) {
        if (this) return this as T
        orElse()
    }
    if (this is T) return this
    orElse()
}

@PublishedApi
internal inline fun Boolean.requireTrue(orElse: () -> Nothing): Boolean {
    if (!this) orElse()
    return this
}

@PublishedApi
internal inline fun (() -> Boolean).requireTrueLazy(orElse: () -> Nothing): Boolean {
    val result = this()
    if (!result) orElse()
    return result
}
