package app.keys

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Returns the logger of the class [T].
 */
internal inline fun <reified T : Any> T.loggerFor(): Logger = LoggerFactory.getLogger(T::class.java)!!

/**
 * Creates a logger named `T-00990090`, where `T` is the simple name of [T] and `00990090` is [identityHash].
 *
 * Unlike [loggerFor], the name also holds [identityHash], which keeps the logs of separate instances of the same
 * class apart.
 */
internal inline fun <reified T : Any> T.taggedLoggerFor(): Logger =
    "${T::class.java.simpleName ?: StringDecoder.decode("", '\u00c0', '\u0004')}-${identityHash()}"
        .let(LoggerFactory::getLogger)

/**
 * Returns object identity in 8-digit hexadecimal format. Uses [System.identityHashCode] with extra actions to make
 * sure hash is positive and fully fill [String] by '0' padding.
 */
internal fun <T> T.identityHash() = System.identityHashCode(this).toHex8()

/**
 * Converts 32-bit number to hexadecimal string filling it with zeros to be always 8 digits.
 *
 * @receiver Number to convert to hexadecimal string.
 *
 * @return [String] representing [this] as unsigned hexadecimal number, padded with '0' to 8 digits.
 */
internal fun Int.toHex8() = toLong()
    .and(0xFFFFFF_FFL)
    .toString(16)
    .padStart(8, '0')
