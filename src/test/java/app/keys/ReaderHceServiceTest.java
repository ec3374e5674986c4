package app.keys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.apdu.StatusWord;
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

    private static Application nfc(boolean enabled) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(enabled);
        return app;
    }

    @Test
    public void answersTheReaderThroughTheChainAndClosesOnDeactivation() {
        Application app = nfc(true);
        MobileKeysApi.getInstance().initialize(app);
        MobileKeysImpl keys = (MobileKeysImpl) MobileKeysApi.getInstance().getMobileKeys();
        List<String> events = new ArrayList<>();
        keys.setReaderEventListener(new ReaderEventListener() {
            @Override
            public void onMessage(String message) {
                events.add(message);
            }
        });
        ReaderHceService service = Robolectric.buildService(HceService.class).create().get();
        assertTrue(keys.getSessionLease().isOwnedBy(service));

        byte[] aid = SeosConstants.getSeosAppletAid();
        assertArrayEquals(SeosAidUtils.buildSelectResponse(aid).toBytes(),
                service.processCommandApdu(SeosApduFactory.selectAidCommand(aid).toBytes(), null));
        assertArrayEquals(StatusWord.NO_ERROR.toBytes(),
                service.processCommandApdu(new byte[] {0, (byte) 0xCA, 0, 0, 0}, null));
        // The family's AID prefix is a hidden string (empty), so the only AID outside it is an empty one.
        assertArrayEquals(StatusWord.FILE_NOT_FOUND.toBytes(),
                service.processCommandApdu(new byte[] {0, (byte) 0xA4, 4, 0, 0}, null));

        service.onDeactivated(android.nfc.cardemulation.HostApduService.DEACTIVATION_LINK_LOSS);
        assertFalse(keys.getConnection().isConnectionOpen());
        assertFalse(keys.getSessionLease().isOwnedBy(service));
        assertFalse(keys.getSessionLease().tryAcquire(new Object()));
        assertTrue(events.get(0).startsWith("OPENED"));
        assertTrue(events.get(events.size() - 1).startsWith("CLOSED"));
        assertNull(service.processCommandApdu(SeosApduFactory.selectAidCommand(aid).toBytes(), null));
    }

    @Test
    public void answersNothingWhenNfcIsOff() {
        Application app = nfc(false);
        MobileKeysApi.getInstance().initialize(app);
        ReaderHceService service = Robolectric.buildService(HceService.class).create().get();
        assertFalse(service.isNfcAllowed());
        assertNull(service.processCommandApdu(new byte[] {0, (byte) 0xCA, 0, 0, 0}, null));
    }
}
