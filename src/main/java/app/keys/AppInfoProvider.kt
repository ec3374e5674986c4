package app.keys

import android.content.Context
import android.content.pm.PackageManager

/** Reads the analytics server address that the host app names in its manifest meta-data. */
object AppInfoProvider {
    const val BASE_URL_KEY = "app.keys.analytics.BASE_URL"

    /** The address, or "" when the app names none (then no request is made). */
    @JvmStatic
    fun getBaseUrl(context: Context): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(BASE_URL_KEY).orEmpty()
}
