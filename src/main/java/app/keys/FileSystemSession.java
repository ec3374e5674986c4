package app.keys;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.util.Arrays;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.Util;

import credential.CredentialApplet;

/**
 * One session on the file system: installs the storage applet from a file's AID and the stored pages, and the
 * credential applet beside it, selects the credential applet, and sends it APDUs.
 */
public class FileSystemSession {
    private final FileSystem fileSystem;
    private final KeyProvider keyProvider;
    private AID appletAid;
    private PagedStorageApplet storage;
    private ApduResult response;

    public FileSystemSession(FileSystem fileSystem, KeyProvider keyProvider) {
        this.fileSystem = fileSystem;
        this.keyProvider = keyProvider;
    }

    /**
     * Installs the storage applet under the file's AID with the page slot count of the file's suffix, writes
     * the key data's blocks back into its pages and keys its page encryption with the key provider's key; then
     * installs the credential applet, which keeps its data in that storage.
     */
    public void uploadFile(ProtocolConstants file, KeyData data) {
        byte[] aid = file.getKeyBytes();
        byte[] suffix = file.getSuffixBytes();
        storage = (PagedStorageApplet) fileSystem.findApplet(install(aid, PagedStorageApplet.class,
                Arrays.copyOfRange(suffix, suffix.length - 2, suffix.length)));

        byte[][] blocks = data.getKeyBlocks();
        for (short i = 0; i < blocks.length; i++) {
            if (i > storage.getLastIndex()) {
                storage.replacePage((short) 0, storage.getNextIndex());
            }
            storage.writeFromArray(blocks[i], (short) 0, i, (short) 0, (short) blocks[i].length);
        }
        byte[] key = keyProvider.getKey();
        storage.setKey(key, (short) 0);
        Arrays.fill(key, (byte) 0);
        appletAid = install(SeosConstants.getSeosAppletAid(), CredentialApplet.class, aid);
    }

    private AID install(byte[] aid, Class<? extends Applet> appletClass, byte[] applicationData) {
        // install parameters: AID length and AID, one zero control byte, then the application data's length and bytes
        byte[] params = new byte[aid.length + applicationData.length + 4];
        params[0] = (byte) aid.length;
        System.arraycopy(aid, 0, params, 1, aid.length);
        params[aid.length + 1] = 1;
        params[aid.length + 3] = (byte) applicationData.length;
        System.arraycopy(applicationData, 0, params, aid.length + 4, applicationData.length);

        AID instanceAid = fileSystem.createAid(aid, (short) 0, (byte) aid.length);
        fileSystem.installAppletWithData(instanceAid, new AppletInstallParams(appletClass),
                params, (short) 0, (byte) params.length);
        return instanceAid;
    }

    public PagedStorageApplet getFileSystemApplet() {
        return storage;
    }

    /** Selects the credential applet with the given selection flag; the outcome is the next response. */
    public void selectCredentialApplet(byte selectionFlag) {
        fileSystem.setSelectionFlag(selectionFlag);
        AppletRegistry.getInstance().selectAid(appletAid);
        response = statusResult(storage != null ? ISO7816.SW_NO_ERROR : ISO7816.SW_FILE_NOT_FOUND);
    }

    public ApduResult getResponse() {
        return response;
    }

    public boolean isSelected() {
        return storage != null && appletAid.equals(AppletRegistry.getInstance().getSelectedAid());
    }

    /**
     * Runs the command on the selected applet: the answer is the data it sends and 9000, or the status word of an
     * ISOException it throws.
     */
    public ApduResult transmit(ApduCommand command) {
        AID selected = AppletRegistry.getInstance().getSelectedAid();
        Applet applet = selected == null ? null : fileSystem.findApplet(selected);
        if (applet == null) {
            return statusResult(ISO7816.SW_FILE_NOT_FOUND);
        }
        APDU apdu = new APDU(command.toBytes());
        try {
            applet.process(apdu);
        } catch (ISOException e) {
            return statusResult(e.getReason());
        }
        return result(apdu.getOutgoingData(), ISO7816.SW_NO_ERROR);
    }

    /** Removes every applet instance with its data. */
    public void formatFileSystem() throws IOException {
        fileSystem.clearRegistry();
        close();
    }

    /** Deselects the credential applet; the installed storage keeps its pages for whoever holds it. */
    public void close() {
        fileSystem.reset();
        storage = null;
        appletAid = null;
        response = null;
    }

    private static ApduResult statusResult(short sw) {
        return result(new byte[0], sw);
    }

    private static ApduResult result(byte[] data, short sw) {
        byte[] bytes = Arrays.copyOf(data, data.length + 2);
        Util.setShort(bytes, (short) data.length, sw);
        return new ApduResult(bytes);
    }
}
