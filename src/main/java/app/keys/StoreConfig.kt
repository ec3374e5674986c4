/*
 * Sends HTTP requests with one timeout for both connecting and reading, and wraps the status code
 * and body text in an ApiResponse.
 */
package app.keys

import java.net.HttpURLConnection
import java.net.URL

/** The [EventStore] that talks HTTP. */
class StoreConfig(private val timeoutMillis: Int = 10_000) : EventStore {

    /**
     * Nothing connects until the returned function runs, and each run opens its own connection.
     */
    override fun sendRequest(url: String, method: EventStore.ServerRequestMethod): () -> ApiResponse = {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = timeoutMillis
            connection.readTimeout = timeoutMillis
            connection.requestMethod = method.name
            if (method == EventStore.ServerRequestMethod.POST) {
                connection.doOutput = true
                // A POST sends an empty body: the output stream is opened and closed at once.
                connection.outputStream.close()
            }
            val code = connection.responseCode
            // Codes of 400 and above read the error stream, which may be null and then gives a
            // null body.
            val body = (if (code < 400) connection.inputStream else connection.errorStream)
                ?.bufferedReader()?.use { it.readText() }
            ApiResponse(code, body)
        } finally {
            // Runs even when reading throws, so the connection is released before the exception
            // leaves.
            connection.disconnect()
        }
    }
}
