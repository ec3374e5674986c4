/*
 * Checks ApduFormatter's text for APDUs built by SeosApduFactory: a command is described by its
 * data, a response by its trailing status word, and bytes that fail to parse by the exception's
 * simple class name followed by the input in hex.
 */
package app.keys;

import static org.junit.Assert.assertEquals;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.util.SeosConstants;

import org.junit.Test;

// The formatter's labels are hidden strings (decoded to ""), so the checks look at the parts taken from the APDU.
public class ApduFormatterTest {

    @Test
    public void describesFactoryCommandsByTheirContent() {
        byte[] aid = SeosConstants.getSeosAppletAid();
        // SELECT by AID shows the AID in hex.
        assertEquals(HexUtils.toHex(aid),
                ApduFormatter.formatCommandBytes(SeosApduFactory.selectAidCommand(aid).toBytes()));

        byte[] objectId = HexUtils.toBytes("FF00");
        // GET DATA shows the requested object id.
        assertEquals("FF00",
                ApduFormatter.formatCommandBytes(SeosApduFactory.getDataCommand(objectId).toBytes()));

        // OID value 2A 03 is 1.2.3
        byte[] select = SeosApduFactory.selectAdfCommand((byte) 1, new byte[][] {{0x2A, 0x03}}).toBytes();
        // The OID's first byte 0x2A = 42 = 40 × 1 + 2 splits into 1 and 2, then 0x03 gives 3.
        assertEquals("1.2.3", ApduFormatter.formatCommandBytes(select));
    }

    @Test
    public void knowsCommandsSentWithSecureMessagingOrChaining() {
        byte[] bytes = SeosApduFactory.initializeFileSystemCommand(HexUtils.toBytes("0102")).toBytes();
        // Setting bits 0x1C in the class byte marks secure messaging (0x0C) and command chaining
        // (0x10) in ISO 7816 terms, and the data field must still be found.
        bytes[0] |= 0x1C;
        assertEquals("0102", ApduFormatter.formatCommandBytes(bytes));
    }

    @Test
    public void parsesExtendedLengthCommands() {
        byte[] layout = new byte[300];
        layout[299] = 0x7F;
        byte[] bytes = SeosApduFactory.initializeFileSystemCommand(layout).toBytes();
        // Over 255 data bytes forces extended length: a 4-byte header, Lc as 00 plus two bytes,
        // then the 300 data bytes, with no Le.
        assertEquals(4 + 3 + 300, bytes.length);
        assertEquals(HexUtils.toHex(layout), ApduFormatter.formatCommandBytes(bytes));
    }

    @Test
    public void describesAResponseByItsStatusWord() {
        // Data ahead of the status word is left out; only 9000 is shown.
        assertEquals("9000", ApduFormatter.formatResponseBytes(HexUtils.toBytes("0102039000")));
        assertEquals("6A82", ApduFormatter.formatResponseBytes(HexUtils.toBytes("6A82")));
        // words the project doesn't name stay themselves
        assertEquals("611A", ApduFormatter.formatResponseBytes(HexUtils.toBytes("611A")));
        assertEquals("6D00", ApduFormatter.formatResponseBytes(HexUtils.toBytes("6D00")));
    }

    @Test
    public void namesTheFaultForBytesThatDoNotParse() {
        // Two bytes are shorter than the 4-byte command header, so parsing throws.
        assertEquals("IllegalArgumentException00A4", ApduFormatter.formatCommandBytes(HexUtils.toBytes("00A4")));
        // Lc says 5 bytes of data, 2 follow
        assertEquals("IllegalArgumentException00CB3FFF050102",
                ApduFormatter.formatCommandBytes(HexUtils.toBytes("00CB3FFF050102")));
        // One byte is too short to hold a status word.
        assertEquals("IllegalArgumentException90", ApduFormatter.formatResponseBytes(HexUtils.toBytes("90")));
    }
}
