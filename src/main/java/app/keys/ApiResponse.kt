package app.keys

/** An answer of the analytics server: the HTTP status and the body, if any. */
class ApiResponse(val code: Int, val json: String?) {
    fun hasJson(): Boolean = code in 200..299 && !json.isNullOrBlank()
}
