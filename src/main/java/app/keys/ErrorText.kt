package app.keys

import java.io.PrintWriter
import java.io.StringWriter

/**
 * Extension function to get the stack trace as a string.
 */

fun Throwable.getStackTraceString(): String {
    val sw = StringWriter()
    val pw = PrintWriter(sw)
    printStackTrace(pw)
    return sw.toString()
}
