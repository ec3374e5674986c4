/*
 * Checks that the device has a server address and a network connection, and throws an endpoint
 * error instead of returning a failed result.
 */
package app.keys

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ConnectionChecker(
    private val deviceInfo: DeviceInfo
) : ConnectionCheck {

    private val logger: Logger = LoggerFactory.getLogger(ConnectionChecker::class.java)

    @Throws(ApiException::class)
    override fun validateConnection(): ConnectionCheck.Result {
        // A null address skips run and yields null, which fails the != true test just as a
        // disconnected network does.
        return if (deviceInfo.serverAddress()?.run { deviceInfo.isNetworkConnected() } != true) {
            throw ApiException(InternalErrorCode.ENDPOINT_ERROR)
        } else ConnectionCheck.Result.OK
    }
}
