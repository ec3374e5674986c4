package app.keys

/** Sends requests to the analytics server. */
interface EventStore {
    enum class ServerRequestMethod { GET, POST }

    /** Returns the request, to be run off the main thread. */
    fun sendRequest(url: String, method: ServerRequestMethod): () -> ApiResponse
}
