/*
 * Checks the secure-element connection lifecycle: open, select, send and close on a connection
 * from SecureElementConnections. It then opens and closes a second connection on a
 * FileSystemSession channel whose credential applet is already selected.
 */
package app.keys;

import static org.junit.Assert.*;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeosSecureElementConnectionTest {

    @Test
    public void opensSendsClosesAndRefusesCallsWhenClosed() throws Exception {
        SecureElementConnection connection = SecureElementConnections.openConnection("se");
        int[] changes = {0};
        // This counts listener calls; across open, select and close exactly one is expected.
        connection.registerListener(() -> changes[0]++);
        connection.open();
        byte[] aid = SeosConstants.getSeosAppletAid();
        ApduResult selected = connection.select(aid);
        // assertSame: sending the same SELECT again must return the very ApduResult that select
        // gave, not an equal copy.
        assertSame(selected, connection.send(SeosApduFactory.selectAidCommand(aid)));
        // An unknown AID is expected to give FILE_NOT_FOUND as a status, not an exception.
        assertEquals(StatusWord.FILE_NOT_FOUND,
                connection.send(SeosApduFactory.selectAidCommand(new byte[] {1, 2, 3, 4, 5})).status());
        connection.close();
        assertFalse(connection.isConnectionOpen());
        assertEquals(1, changes[0]);
        try {
            // Once the connection is closed, send must throw ApiException with API_SESSION_CLOSED.
            connection.send(SeosApduFactory.selectAidCommand(aid));
            fail();
        } catch (ApiException e) {
            assertEquals(InternalErrorCode.API_SESSION_CLOSED, e.getErrorCode());
        }
    }

    @Test
    public void opensOnAChannelAlreadySelectedAndClosesIt() throws Exception {
        FileSystemSession channel = new FileSystemSession(new FileSystem(), new DefaultKeyProvider());
        new SeosSecureElementConnection(channel, new ChunkHolder()).open();
        // The first connection is left open and the applet is selected on the shared channel, so
        // the second open starts on a channel already selected.
        channel.selectCredentialApplet((byte) 0);
        SeosSecureElementConnection second = new SeosSecureElementConnection(channel, new ChunkHolder());
        second.open();
        second.close();
        assertFalse(second.isConnectionOpen());
    }
}
