package app.keys

import android.content.Context
import android.content.pm.PackageManager

object HceSupport {
    /** True when the device can emulate a card from the host (HCE). */
    @JvmStatic
    fun isAvailable(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)
}
