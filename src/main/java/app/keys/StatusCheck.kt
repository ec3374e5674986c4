package app.keys

import android.content.Context

/** The device status check; it keeps no state of its own to report. */
class StatusCheck(val context: Context) : ConnectionCheck
