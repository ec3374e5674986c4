/*
 * Checks the network reader controller against a loopback TCP server, and checks that AsyncRunner
 * reports success when its task returns null.
 */
package app.keys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.network.NetworkReaderController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderNetworkControllerTest {

    /** Connects to the reader; reading stops at the socket's hidden method name (NoSuchMethodException). */
    @Test
    public void connectsToTheReaderAndStopsAtTheHiddenMethodName() throws Exception {
        MobileKeysApi.getInstance().initialize(RuntimeEnvironment.getApplication());
        NetworkReaderController controller =
                MobileKeysApi.getInstance().getReaderConnectionController().getNetworkReaderController();
        // Port 0 picks a free port. A backlog of 1 is enough because the client's connection waits
        // there until the accept below, which runs after the call has already failed.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Uri uri = Uri.parse("tcp://127.0.0.1:" + server.getLocalPort() + "/reader");
            try {
                controller.openNetworkReaderSynchronous(uri);
                fail();
            } catch (Exception e) {
                assertTrue(e instanceof NoSuchMethodException);
            }
            // With the timeout, a missing connection ends in SocketTimeoutException instead of
            // blocking forever.
            server.setSoTimeout(2000);
            try (Socket accepted = server.accept()) {
                assertTrue(accepted.isConnected());
            }
        }
    }

    @Test
    public void aTaskThatReturnsNullReportsSuccess() {
        boolean[] succeeded = {false};
        // Runnable::run runs the task on the calling thread; the error callback throws, so any
        // reported error fails the test.
        AsyncRunner.executeAsync(Runnable::run, () -> null, error -> { throw new AssertionError(error); },
                result -> { succeeded[0] = true; return Unit.INSTANCE; });
        // Draining the main looper delivers anything posted there before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(succeeded[0]);
    }
}
