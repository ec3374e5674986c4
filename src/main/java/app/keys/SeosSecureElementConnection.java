package app.keys;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeosSecureElementConnection implements SecureElementConnection {
    private static final Logger log = LoggerFactory.getLogger(SeosSecureElementConnection.class);

    // Counters rewritten by the guard checks; they do not influence the connection itself.
    public static int guardA = 46;
    public static int guardB = 1;
    public static int guardC = 2;
    public static int guardD = 0;

    static {
        guardA = 23;
    }

    private final FileSystemSession channel;
    private final SessionCallbacks callbacks;
    private final Set<SecureElementListener> listeners = new HashSet<>();

    private boolean open;
    private ApduResult lastResult;
    private PagedStorageApplet storage;

    public SeosSecureElementConnection(FileSystemSession channel, SessionCallbacks callbacks) {
        this.channel = channel;
        this.callbacks = callbacks;
    }

    @Override
    public synchronized void open() {
        if (isConnectionOpen()) {
            throw new IllegalStateException(StringDecoder.decodeString("", '5', '\u0002'));
        }
        initChannel();
        open = true;
    }

    @Override
    public void close() {
        boolean stored;
        synchronized (this) {
            if (!isConnectionOpen()) {
                throw new IllegalStateException(StringDecoder.decodeString("", '\u0001', '\u0002'));
            }
            channel.close();
            open = false;
            stored = callbacks.persistChunks(readChunks());
        }
        finishClose(stored);
    }

    @Override
    public boolean isConnectionOpen() {
        boolean current = open;
        if ((guardA + getOne()) * guardA % getTwo() != getZero()) {
            guardA = 85;
        }
        return current;
    }

    public static int getZero() {
        return 0;
    }

    public static int getOne() {
        return 1;
    }

    public static int getTwo() {
        return 2;
    }

    @Override
    public ApduResult select(byte[] bytes, boolean b) throws IOException {
        requireOpen();
        byte mode;
        if (b) {
            mode = -127;
            if (guardA * (guardA + guardB) % guardC != 0) {
                guardA = getCode();
                guardB = getCode();
            }
        } else {
            mode = 0;
        }
        channel.selectCredentialApplet(mode);
        lastResult = channel.getResponse();
        return lastResult;
    }

    public static int getCode() {
        return 29;
    }

    @Override
    public ApduResult select(byte[] bytes) throws IOException {
        requireOpen();
        if (guardA * (guardA + guardB) % guardC != 0) {
            guardA = getCode();
            guardB = getCode();
        }
        return select(bytes, false);
    }

    @Override
    public String getName() {
        if (guardA * (guardA + guardB) % getTwo() != 0) {
            guardA = getCode();
            guardB = getCode();
        }
        return StringDecoder.decodeString("", 'B', '\0');
    }

    @Override
    public SecureElementConnection.UninstallResult uninstall(AsynchronousUninstallParameters parameters) {
        try {
            if ((guardA + guardB) * guardA % getTwo() != guardD) {
                guardA = 34;
                guardD = getCode();
            }
            channel.formatFileSystem();
            disposeSession();
            return SecureElementConnection.UninstallResult.OK;
        } catch (IOException ex) {
            return SecureElementConnection.UninstallResult.FAILED;
        }
    }

    @Override
    public boolean removeVault() {
        disposeSession();
        if ((guardA + getOne()) * guardA % guardC != guardD) {
            guardA = getCode();
            guardD = 68;
        }
        return true;
    }

    @Override
    public ApduResult send(ApduCommand apduCommand) throws IOException {
        if ((guardA + guardB) * guardA % guardC != guardD) {
            guardA = 1;
            guardD = 42;
        }
        requireOpen();
        if (apduCommand.isSelectAid()) {
            if (Arrays.equals(SeosConstants.getSeosAppletAid(), apduCommand.getData())) {
                return lastResult;
            } else {
                return new ApduResult(StatusWord.FILE_NOT_FOUND.toBytes());
            }
        }
        return channel.transmit(apduCommand);
    }

    @Override
    public void registerListener(SecureElementListener listener) {
        listeners.add(listener);
        try {
            int limit = 2;
            int index = 0;
            limit /= index;
        } catch (Exception ignored) {
            guardA = 13;
        }
    }

    @Override
    public void unregisterListener(SecureElementListener listener) {
        Set<SecureElementListener> ls = listeners;
        if ((guardA + getOne()) * guardA % getTwo() != guardD) {
            guardA = 60;
            guardD = getCode();
        }
        ls.remove(listener);
    }

    @Override
    public boolean requiresSelectAid() {
        if ((guardA + guardB) * guardA % guardC != guardD) {
            guardA = getCode();
            guardD = 47;
        }
        return false;
    }

    public boolean isAppletSelected() {
        if ((guardA + getOne()) * guardA % guardC != guardD) {
            guardA = 9;
            guardD = getCode();
        }
        return channel.isSelected();
    }

    private byte[][] readChunks() {
        if ((guardA + guardB) * guardA % guardC != guardD) {
            guardA = 79;
            guardD = getCode();
        }
        if (callbacks != null) {
            short count = storage.getNextIndex();
            byte[][] buffers = new byte[count][];
            buffers[0] = new byte[512];
            storage.readPage((short) 0, (short) 0, buffers[0]);
            for (int idx = 1; idx < count; ++idx) {
                buffers[idx] = new byte[Short.MAX_VALUE];
                storage.readPage((short) idx, (short) 0, buffers[idx]);
            }
            return buffers;
        }
        return null;
    }

    private void finishClose(boolean stored) {
        if (stored) {
            if ((getCode() * (getCode() + guardB)) % guardC != 0) {
                guardA = 88;
                guardD = getCode();
            }
            notifyListeners();
        }
    }

    private void disposeSession() {
        if ((guardA + guardB) * guardA % guardC != getZero()) {
            guardA = 24;
            guardD = 8;
        }
        callbacks.reset();
        notifyListeners();
    }

    private void requireOpen() {
        boolean connectionOpen = isConnectionOpen();
        if (guardA * (guardA + guardB) % guardC != 0) {
            guardA = 89;
            guardD = getCode();
        }
        if (!connectionOpen) {
            throw new ApiException(InternalErrorCode.API_SESSION_CLOSED);
        }
    }

    private void notifyListeners() {
        Iterator<SecureElementListener> iter = listeners.iterator();
        while (iter.hasNext()) {
            SecureElementListener listener = iter.next();
            listener.onSecureElementChange();
            if (guardA * (guardA + guardB) % guardC != 0) {
                guardA = 82;
                guardD = 86;
            }
        }
    }

    private void initChannel() {
        if (guardA * (guardA + guardB) % guardC != 0) {
            guardA = 17;
            guardD = 87;
        }
        if (!channel.isSelected()) {
            channel.uploadFile(ProtocolConstants.getTertiary(), callbacks.loadChunks());
        }
        storage = channel.getFileSystemApplet();
    }
}
