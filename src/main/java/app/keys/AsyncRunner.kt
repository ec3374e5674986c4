/*
 * Runs a lambda on a background executor inside an Android AsyncTask, then hands either its thrown
 * error or its result to one of two callbacks on the main thread. runAsync uses the shared thread
 * pool, while executeAsync accepts any executor; both build the task with createTask.
 */
@file:JvmName("AsyncRunner")

package app.keys

import android.os.AsyncTask
import java.util.concurrent.Executor

fun <ResultType> executeAsync(
        executor: Executor,
        runnable: () -> ResultType,
        onError: (Throwable) -> Unit,
        onSuccess: (ResultType) -> Unit
): AsyncTask<Void, Void, ResultType> = createTask(runnable, onError, onSuccess)
        .executeOnExecutor(executor)

fun <ResultType> runAsync(
        runnable: () -> ResultType,
        onError: (Throwable) -> Unit,
        onSuccess: (ResultType) -> Unit
) = executeAsync(AsyncTask.THREAD_POOL_EXECUTOR, runnable, onError, onSuccess)

fun <ResultType> createTask(
        runnable: () -> ResultType,
        onError: (Throwable) -> Unit,
        onSuccess: (ResultType) -> Unit
) = object : AsyncTask<Void, Void, ResultType>() {
    // Set in doInBackground and read in onPostExecute; when it is non-null only onError runs,
    // otherwise onSuccess receives the result.
    private var error: Throwable? = null

    public override fun doInBackground(vararg params: Void?)
            = runCatching(runnable).onFailure { error = it }.getOrNull()

    public override fun onPostExecute(result: ResultType?) {
        error
                ?.let(onError)
                ?: onSuccess(result as ResultType)
    }
}
