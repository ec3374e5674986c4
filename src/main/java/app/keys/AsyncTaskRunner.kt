package app.keys

import android.os.AsyncTask

/**
 * Runs [task] on a background thread as an [AsyncTask].
 *
 * @property task Operation to execute in background.
 */
internal class AsyncTaskRunner(val task: () -> Unit) : AsyncTask<Void, Void, Void>() {
    override fun doInBackground(vararg voids: Void?): Void? {
        task()
        return null
    }
}
