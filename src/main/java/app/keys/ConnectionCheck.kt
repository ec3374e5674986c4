package app.keys

/** One check that a reader session runs before it starts; each check answers the form it needs. */
interface ConnectionCheck {
    enum class Status { NOT_STORED, READY, FAILED }
    enum class Result { OK }

    /** Where the state this check keeps stands; a check that keeps nothing is ready. */
    fun getStatus(): Status = Status.READY

    /** Returns OK or throws an ApiException; a check with no connection to test passes. */
    fun validateConnection(): Result = Result.OK
}
