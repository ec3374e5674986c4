// Stand-in for the maker's credential applet, which the project doesn't hold. It keeps a reader's data objects one
// after the other in the first page of the storage applet, which it reaches through the storage's shareable
// interface, and answers PUT DATA and GET DATA from there; any other instruction gets 6D00. It is plain: no secure
// messaging, no authentication, no file system of ADFs.
package credential;

import app.keys.BerTlv;
import app.keys.PagedStorage;
import app.keys.PagedStorageApplet;
import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;

public class CredentialApplet extends Applet {
    /** Referenced data not found. */
    private static final short SW_DATA_NOT_FOUND = (short) 0x6A88;
    private static final byte INS_GET_DATA = (byte) 0xCB;
    private static final byte INS_PUT_DATA = (byte) 0xDB;
    private static final short PAGE = 0;

    private final AID storageAid;

    private CredentialApplet(AID storageAid) {
        this.storageAid = storageAid;
    }

    /** The application data of the install parameters is the storage applet's AID. */
    public static void install(byte[] bArray, short bOffset, byte bLength) {
        short info = (short) (bOffset + 1 + bArray[bOffset]);
        short data = (short) (info + 1 + bArray[info]);
        new CredentialApplet(new AID(bArray, (short) (data + 1), bArray[data]))
                .register(bArray, (short) (bOffset + 1), bArray[bOffset]);
    }

    @Override
    public void process(APDU apdu) {
        byte[] buffer = apdu.getBuffer();
        PagedStorage storage = (PagedStorage) JCSystem.getAppletShareableInterfaceObject(storageAid, (byte) 0);
        switch (buffer[ISO7816.OFFSET_INS]) {
            case INS_PUT_DATA:
                putData(storage, buffer);
                break;
            case INS_GET_DATA:
                // the data field is a tag list 5C that names the tag
                short offset = find(storage, BerTlv.readTagValue(buffer, (short) (ISO7816.OFFSET_CDATA + 2)));
                if (offset == find(storage, (short) 0)) {
                    ISOException.throwIt(SW_DATA_NOT_FOUND);
                }
                short length = storage.readPageTotalLength(PAGE, offset);
                storage.copyFromPage(PAGE, offset, buffer, (short) 0, length);
                apdu.setOutgoingAndSend((short) 0, length);
                break;
            default:
                ISOException.throwIt(ISO7816.SW_INS_NOT_SUPPORTED);
        }
    }

    /** Stores the object of the data field after the others, in place of one with the same tag. */
    private static void putData(PagedStorage storage, byte[] buffer) {
        short end = find(storage, (short) 0);
        short offset = find(storage, BerTlv.readTagValue(buffer, ISO7816.OFFSET_CDATA));
        short old = offset == end ? 0 : storage.readPageTotalLength(PAGE, offset);
        short length = (short) (buffer[ISO7816.OFFSET_LC] & 0xFF);
        if (end - old + length > PagedStorageApplet.PAGE_SIZE) {
            ISOException.throwIt(ISO7816.SW_FILE_FULL);
        }
        // the objects after the old one move over it, and the bytes it leaves at the end are cleared
        storage.copyPageData(PAGE, (short) (offset + old), offset, (short) (end - offset - old));
        end -= old;
        storage.writeFromArray(new byte[old], (short) 0, PAGE, end, old);
        storage.writeRecord(buffer, ISO7816.OFFSET_CDATA, PAGE, end);
    }

    /**
     * The offset of the object with the tag, or of the end of the objects when none has it. The page is zero
     * after the objects, and no object has tag 0.
     */
    private static short find(PagedStorage storage, short tag) {
        short offset = 0;
        while (offset < PagedStorageApplet.PAGE_SIZE && storage.getByte(PAGE, offset) != 0
                && storage.readPageTag(PAGE, offset) != tag) {
            offset += storage.readPageTotalLength(PAGE, offset);
        }
        return offset;
    }
}
