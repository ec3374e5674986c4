package app.keys

import android.content.Context
import android.nfc.NfcAdapter

object NfcSupport {
    /** True when the device has NFC and it is switched on. */
    @JvmStatic
    fun isAvailable(context: Context): Boolean = NfcAdapter.getDefaultAdapter(context)?.isEnabled == true
}
