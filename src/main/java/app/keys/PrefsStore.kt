package app.keys

import android.content.Context

/** The check of the library's preference store; it keeps no state of its own to report. */
class PrefsStore(val context: Context) : ConnectionCheck
