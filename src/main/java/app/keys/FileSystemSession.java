package app.keys;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.IOException;
import java.util.Arrays;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.Util;

/**
 * One session on the file system: installs the storage applet from a file's AID and the stored pages,
 * selects it, and sends it APDUs.
 */
public class FileSystemSession {
    private final FileSystem fileSystem;
    private final KeyProvider keyProvider;
    private AID storageAid;
    private PagedStorageApplet storage;
    private ApduResult response;

    public FileSystemSession(FileSystem fileSystem, KeyProvider keyProvider) {
        this.fileSystem = fileSystem;
        this.keyProvider = keyProvider;
    }

    /**
     * Installs the storage applet under the file's AID with the page slot count of the file's suffix, writes
     * the key data's blocks back into its pages and keys its page encryption with the key provider's key.
     */
    public void uploadFile(ProtocolConstants file, KeyData data) {
        byte[] aid = file.getKeyBytes();
        byte[] suffix = file.getSuffixBytes();
        // install parameters: AID length and AID, one zero control byte, then two bytes of application data
        byte[] params = new byte[aid.length + 6];
        params[0] = (byte) aid.length;
        System.arraycopy(aid, 0, params, 1, aid.length);
        params[aid.length + 1] = 1;
        params[aid.length + 3] = 2;
        System.arraycopy(suffix, suffix.length - 2, params, aid.length + 4, 2);

        storageAid = fileSystem.createAid(aid, (short) 0, (byte) aid.length);
        fileSystem.installAppletWithData(storageAid, new AppletInstallParams(PagedStorageApplet.class),
                params, (short) 0, (byte) params.length);
        storage = (PagedStorageApplet) fileSystem.findApplet(storageAid);

        byte[][] blocks = data.getKeyBlocks();
        for (short i = 0; i < blocks.length; i++) {
            if (i > storage.getLastIndex()) {
                storage.replacePage((short) 0, storage.getNextIndex());
            }
            storage.writeFromArray(blocks[i], (short) 0, i, (short) 0, (short) blocks[i].length);
        }
        byte[] key = keyProvider.getKey();
        storage.setKey2(key, (short) 0);
        Arrays.fill(key, (byte) 0);
    }

    public PagedStorageApplet getFileSystemApplet() {
        return storage;
    }

    /** Selects the storage applet with the given selection flag; the outcome is the next response. */
    public void sendByte(byte mode) {
        fileSystem.setSelectionFlag(mode);
        AppletRegistry.getInstance().selectAid(storageAid);
        response = statusResult(storage != null ? ISO7816.SW_NO_ERROR : ISO7816.SW_FILE_NOT_FOUND);
    }

    public ApduResult getResponse() {
        return response;
    }

    public boolean isSelected() {
        return storage != null && storageAid.equals(AppletRegistry.getInstance().getSelectedAid());
    }

    /** Runs the command on the selected applet; its status word is that of an ISOException it throws. */
    public ApduResult transmit(ApduCommand command) {
        AID selected = AppletRegistry.getInstance().getSelectedAid();
        Applet applet = selected == null ? null : fileSystem.findApplet(selected);
        if (applet == null) {
            return statusResult(ISO7816.SW_FILE_NOT_FOUND);
        }
        try {
            applet.process(new APDU(command.toBytes()));
            return statusResult(ISO7816.SW_NO_ERROR);
        } catch (ISOException e) {
            return statusResult(e.getReason());
        }
    }

    /** Removes every applet instance with its data. */
    public void formatFileSystem() throws IOException {
        fileSystem.clearRegistry();
        close();
    }

    /** Deselects the storage; the installed applet keeps its pages for whoever holds it. */
    public void close() {
        fileSystem.reset();
        storage = null;
        storageAid = null;
        response = null;
    }

    private static ApduResult statusResult(short sw) {
        byte[] bytes = new byte[2];
        Util.setShort(bytes, (short) 0, sw);
        return new ApduResult(bytes);
    }
}
