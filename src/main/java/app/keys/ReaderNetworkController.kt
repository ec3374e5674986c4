/*
 * Network reader controller that hands out fixed network parameters and opens network readers. The
 * synchronous open pumps a socket resource for the URI through the MobileKeys instance, paired
 * with a listener named after the URI. The asynchronous open runs the synchronous one with empty
 * callbacks.
 */
package app.keys

import android.net.Uri
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.network.NetworkParameters
import com.assaabloy.mobilekeys.api.network.NetworkReaderController

internal class ReaderNetworkController(
        private val parameters: NetworkParameters,
        private val readerConfig: ReaderConfig
) : NetworkReaderController {

    override fun networkConfiguration(): NetworkParameters =
            parameters

    override fun openNetworkReader(uri: Uri) {
        runAsync({ openNetworkReaderSynchronous(uri) }, {}, {})
    }

    public override fun openNetworkReaderSynchronous(uri: Uri): Boolean {
        val mobileKeys = MobileKeysApi.getInstance().mobileKeys
        // For host h, path /p and port 9000 the name is h/p:9000; a URI without a port gives -1.
        val connectionName = "${uri.host}${uri.path}:${uri.port}"

        return mobileKeys.pumpResource(
                ReaderListener(connectionName, readerConfig),
                SocketResource(parameters, uri)
        )
    }

}
