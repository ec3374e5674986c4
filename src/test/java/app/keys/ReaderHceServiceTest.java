/*
 * Checks the path from a local reader session into host card emulation: objects written with PUT
 * DATA through openReaderSession are read back by an HceService after it answers a SELECT of the
 * Seos applet AID. Each test calls start first, which sets Robolectric's NFC feature and adapter
 * state, then initializes the API and casts its MobileKeys to MobileKeysImpl. Both send helpers
 * return hex: one goes through ReaderSession.process with a parsed ApduCommand, the other through
 * processCommandApdu with raw bytes and no extras. The tests also cover link loss, the reconnect
 * cooldown, uninstall, per-tag replacement, refused commands and NFC switched off.
 */
package app.keys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.HostApduService;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.util.SeosConstants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderHceServiceTest {
    private static final byte[] AID = SeosConstants.getSeosAppletAid();

    private static MobileKeysImpl start(boolean nfcEnabled) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(nfcEnabled);
        MobileKeysApi.getInstance().initialize(app);
        return (MobileKeysImpl) MobileKeysApi.getInstance().getMobileKeys();
    }

    private static String send(ReaderSession session, String command) {
        return session.process(ApduCommand.parse(HexUtils.toBytes(command))).toHexString();
    }

    private static String send(HceService service, String command) {
        return HexUtils.toHex(service.processCommandApdu(HexUtils.toBytes(command), null));
    }

    private static String select(HceService service) {
        return HexUtils.toHex(service.processCommandApdu(SeosApduFactory.selectAidCommand(AID).toBytes(), null));
    }

    @Test
    public void answersTheReaderFromTheStoredObjectsUntilUninstalled() throws Exception {
        MobileKeysImpl keys = start(true);
        List<String> events = new ArrayList<>();
        keys.setReaderEventListener(new ReaderEventListener() {
            @Override
            public void onMessage(String message) {
                events.add(message);
            }
        });
        ReaderSession host = keys.openReaderSession();
        // PUT DATA 00 DB 3F FF with Lc 06 carries the object 53 04 11223344 (tag 53, length 4);
        // 9000 is success.
        assertEquals("9000", send(host, "00DB3FFF06530411223344"));
        assertEquals("9000", send(host, "00DB3FFF055F2002AABB"));
        host.close();

        String fci = SeosAidUtils.buildSelectResponse(AID).toHexString();
        HceService service = Robolectric.buildService(HceService.class).create().get();
        assertEquals(fci, select(service));
        // GET DATA 00 CB 3F FF, Lc 03, tag list 5C 01 53 and Le 00 (256): the reply is the stored
        // object followed by 9000.
        assertEquals("5304112233449000", send(service, "00CB3FFF035C015300"));
        // A two-byte tag is named in the list as 5C 02 5F20.
        assertEquals("5F2002AABB9000", send(service, "00CB3FFF045C025F2000"));
        // Link loss is expected to close the secure-element connection, and the listener is
        // expected to have seen an OPENED message first and a CLOSED one last.
        service.onDeactivated(HostApduService.DEACTIVATION_LINK_LOSS);
        assertFalse(keys.getConnection().isConnectionOpen());
        assertTrue(events.get(0).startsWith("OPENED"));
        assertTrue(events.get(events.size() - 1).startsWith("CLOSED"));
        // This checks the raw return because the hex helper turns null into an empty string. A
        // deactivated service answers nothing, even a fresh SELECT.
        assertNull(service.processCommandApdu(SeosApduFactory.selectAidCommand(AID).toBytes(), null));

        // the lease refuses a new link for two seconds after a deactivation
        assertFalse(keys.getSessionLease().tryAcquire(new Object()));
        // Real time passes here, so the test takes at least two seconds; TimedLeaseTest shows a
        // lease accepting again exactly when its cooldown ends.
        Thread.sleep(2_000);
        // A new service instance is built because the deactivated one keeps answering null.
        HceService next = Robolectric.buildService(HceService.class).create().get();
        assertEquals(fci, select(next));
        assertEquals("5304112233449000", send(next, "00CB3FFF035C015300"));

        assertEquals(SecureElementConnection.UninstallResult.OK, keys.getConnection().uninstall(null));
        next.onDeactivated(HostApduService.DEACTIVATION_DESELECTED);
        host = keys.openReaderSession();
        // 6A88 (ISO 7816-4: referenced data not found) shows that uninstall removed the object
        // stored under tag 53.
        assertEquals("6A88", send(host, "00CB3FFF035C015300"));
        host.close();
    }

    @Test
    public void keepsOneObjectATagAndRefusesWhatItCannotAnswer() {
        MobileKeysImpl keys = start(true);
        keys.getConnection().removeVault();
        ReaderSession host = keys.openReaderSession();
        assertEquals("9000", send(host, "00DB3FFF045F200101"));
        // A second PUT under 5F20 replaces the first, so the read below returns only 02 03.
        assertEquals("9000", send(host, "00DB3FFF055F20020203"));
        assertEquals("5F200202039000", send(host, "00CB3FFF045C025F2000"));
        // Tag 53 is never written in this test, hence 6A88.
        assertEquals("6A88", send(host, "00CB3FFF035C015300"));
        // This is a case 1 command with class 80 and INS FF; 6D00 is the ISO 7816-4 status for
        // instruction not supported.
        assertEquals("6D00", send(host, "80FF1234"));
        String filler = "00".repeat(251);
        // Lc FF (255) = tag 5F21 (2) + BER long-form length 81 FB (2) + 251 value bytes, the most
        // a short command can carry; it is accepted.
        assertEquals("9000", send(host, "00DB3FFFFF5F2181FB" + filler));
        // The same size under a second tag is expected to be refused with 6A84, which ISO 7816-4
        // names as not enough memory space.
        assertEquals("6A84", send(host, "00DB3FFFFF5F2281FB" + filler));
        host.close();
    }

    @Test
    public void answersNothingWhenNfcIsOff() {
        start(false);
        HceService service = Robolectric.buildService(HceService.class).create().get();
        assertFalse(service.isNfcAllowed());
        // 00CA000000 is a 5-byte case 2 command (Le 256); with NFC off even this gets no answer.
        assertNull(service.processCommandApdu(HexUtils.toBytes("00CA000000"), null));
    }
}
