package app.keys

import android.content.Context

/** The configuration of a reader link: the application it serves. */
class ReaderConfig(val context: Context) {
    companion object {
        @JvmStatic
        fun fromContext(context: Context) = ReaderConfig(context.applicationContext ?: context)
    }
}
