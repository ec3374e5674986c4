package app.keys;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * SEOS-SERVICE specific AID helpers.
 */
public final class SeosAidUtils {
    private static final byte[] APPLET_AID_PREFIX =
            HexUtils.toBytes(StringDecoder.decodeWithKey("", 'J', 'a', '\0'));

    private static final int FCI_TAG = 0x6F;
    private static final int DF_NAME_TAG = 0x84;

    private SeosAidUtils() {
    }

    /**
     * Checks if the applet identifier is related to the SEOS-service.
     *
     * @param selectedAidBytes The selected AID as bytes.
     * @return True if AID is related to SEOS-service.
     */
    public static boolean isSeosAid(final byte[] selectedAidBytes) {
        return Arrays.equals(SeosConstants.getSeosAppletAid(), selectedAidBytes)
                || hasAidPrefix(selectedAidBytes);
    }

    /**
     * Check if the SELECT APPLET AID argument has the SEOS-specific AID prefix.
     *
     * @param selectedAid AID to check
     * @return true if selectedAid has the SEOS AID prefix.
     */
    public static boolean hasAidPrefix(final byte[] selectedAid) {
        if (selectedAid.length > APPLET_AID_PREFIX.length) {
            final byte[] prefix = Arrays.copyOf(selectedAid, APPLET_AID_PREFIX.length);
            return Arrays.equals(APPLET_AID_PREFIX, prefix);
        }
        return false;
    }

    /**
     * Build specific response as per ISO-7816-4 for SELECT
     *
     * @param selectedAid The selected AID byte array.
     * @return {@link ApduResult} instance.
     */
    public static ApduResult buildSelectResponse(final byte[] selectedAid) {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(FCI_TAG);
        output.write(selectedAid.length + 2);
        output.write(DF_NAME_TAG);
        output.write(selectedAid.length);
        output.write(selectedAid, 0, selectedAid.length);
        output.write(StatusWord.NO_ERROR.toBytes(), 0, 2);

        return new ApduResult(output.toByteArray());
    }

}
