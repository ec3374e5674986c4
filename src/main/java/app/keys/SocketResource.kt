/*
 * Carries APDU traffic over a TCP socket to the URI's host and port, and wraps I/O failures in
 * SeosResourceException. Streams and closing go through Socket methods looked up reflectively by
 * name, and their results are cast to InputStream or OutputStream.
 */
package app.keys

import android.net.Uri
import com.assaabloy.mobilekeys.api.SeosResource
import com.assaabloy.mobilekeys.api.SeosResourceException
import com.assaabloy.mobilekeys.api.network.NetworkParameters
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import codec.TextDecoder
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException

class SocketResource(
    private val parameters: NetworkParameters,
    private val uri: Uri,
    bufferSize: Int = 1048576
) : SeosResource {

    private val socket = Socket()
    private val buffer = ByteArray(bufferSize)

    init {
        // The packet timeout applies to each blocking read, so a silent peer makes read throw
        // SocketTimeoutException, which is then wrapped.
        socket.soTimeout = parameters.packetTimeout()
    }

    override fun open() {
        try {
            socket.connect(
                InetSocketAddress(uri.host!!, uri.port),
                parameters.connectionTimeout()
            )
        } catch (e: Exception) {
            when (e) {
                is IOException, is SocketTimeoutException ->
                    throw SeosResourceException(StringDecoder.decodeWithKey("", 130.toChar(), 212.toChar(), 2.toChar()), e)
                else -> throw e
            }
        }
    }

    override fun read(): ApduCommand? {
        val inputStreamGetter =
            Socket::class.java.getMethod(TextDecoder.decodeString("", 190.toChar(), (4 * 1).toChar()))

        val size = try {
            (invokeSocketMethod(inputStreamGetter) as InputStream).read(buffer)
        } catch (e: Exception) {
            when (e) {
                is IOException, is SocketTimeoutException ->
                    throw SeosResourceException(StringDecoder.decodeString("", 69.toChar(), 2.toChar()), e)
                else -> throw e
            }
        }

        // A size of -1 means the peer closed the stream and is reported as null; otherwise only
        // the bytes just read are copied, so leftovers from earlier reads are ignored.
        return if (size == -1) null else ApduCommand.parse(buffer.copyOfRange(0, size))
    }

    override fun write(result: ApduResult) {
        val outputStreamGetter =
            Socket::class.java.getMethod(TextDecoder.decodeString("", 7.toChar(), (1 * 2).toChar()))
        try {
            (invokeSocketMethod(outputStreamGetter) as OutputStream).write(result.toBytes())
        } catch (e: IOException) {
            throw SeosResourceException(StringDecoder.decodeWithKey("", 75.toChar(), 128.toChar(), (1 + 1).toChar()), e)
        }
    }

    override fun close() {
        val disposer = Socket::class.java.getMethod(
            TextDecoder.decodeWithKey("", '0', '_', 0x3.toChar())
        )
        try {
            invokeSocketMethod(disposer)
        } catch (e: IOException) {
            throw SeosResourceException(StringDecoder.decodeString("", 35.toChar(), 1.toChar()), e)
        }
    }

    // Calls a no-argument socket method reflectively and rethrows the underlying cause.
    private fun invokeSocketMethod(method: Method): Any? {
        try {
            return method.invoke(socket)
        } catch (e: InvocationTargetException) {
            // Unwrapping the cause lets callers catch IOException directly instead of the
            // reflection wrapper.
            throw e.cause!!
        }
    }
}
