package app.keys

/** How a task ended. */
interface TaskResult {
    val isSuccess: Boolean
}
