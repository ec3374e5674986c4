package app.keys;

import java.util.HashMap;
import java.util.Map;

import javacard.framework.AID;
import javacard.framework.Applet;
import javacard.framework.SystemException;

/**
 * The Java Card runtime's registry: install parameters and applet instances by AID, the selected AID,
 * the selection flag and the session state that JCSystem's transactions go to.
 */
public final class AppletRegistry {
    private static final AppletRegistry INSTANCE = new AppletRegistry();

    private static byte selectionFlag;

    private final SessionStateProvider sessionState = new ThreadLocalSessionState();
    private final Map<AID, AppletInstallParams> installParams = new HashMap<>();
    private final Map<AID, AppletInstanceInfo> instances = new HashMap<>();
    private AID selectedAid;

    private AppletRegistry() {
    }

    public static AppletRegistry getInstance() {
        return INSTANCE;
    }

    public SessionStateProvider getSessionState() {
        return sessionState;
    }

    public synchronized void registerInstallParams(AID aid, AppletInstallParams params) {
        installParams.put(aid, params);
    }

    public synchronized AppletInstallParams getInstallParams(AID aid) {
        return installParams.get(aid);
    }

    /** Called by Applet.register: records the applet instance under its AID. */
    public synchronized void register(AID aid, Applet applet) {
        instances.put(aid, new AppletInstanceInfo(applet));
    }

    public synchronized Applet getApplet(AID aid) {
        AppletInstanceInfo info = instances.get(aid);
        return info == null ? null : info.getApplet();
    }

    public synchronized AID getSelectedAid() {
        return selectedAid;
    }

    public synchronized void selectAid(AID aid) {
        selectedAid = aid;
    }

    /** Deselects, forgets install parameters and resets the session; installed instances stay. */
    public synchronized void resetRegistry() {
        selectedAid = null;
        selectionFlag = 0;
        installParams.clear();
        sessionState.abortTransaction();
        sessionState.resetSession();
    }

    public synchronized void clearInstances() {
        instances.clear();
    }

    public static AppletInstanceInfo getInstanceInfo(AID aid) throws SystemException {
        AppletInstanceInfo info;
        synchronized (INSTANCE) {
            info = INSTANCE.instances.get(aid);
        }
        if (info == null) {
            SystemException.throwIt(SystemException.ILLEGAL_AID);
        }
        return info;
    }

    /** The instance whose AID is the data of the fields, or null. */
    public static AppletInstanceInfo lookupInstance(ResponseFields fields) {
        byte[] aid = fields.getData();
        synchronized (INSTANCE) {
            return INSTANCE.instances.get(createAid(aid, (short) 0, (byte) aid.length));
        }
    }

    /** Registers the instance whose AID is the fields' data, keeping an installed applet. */
    public static AppletInstanceInfo registerInstanceInfo(ResponseFields fields) throws SystemException {
        byte[] data = fields.getData();
        if (data == null) {
            SystemException.throwIt(SystemException.ILLEGAL_VALUE);
        }
        AID aid = createAid(data, (short) 0, (byte) data.length);
        synchronized (INSTANCE) {
            AppletInstanceInfo info = new AppletInstanceInfo(INSTANCE.getApplet(aid));
            INSTANCE.instances.put(aid, info);
            return info;
        }
    }

    public static AID createAid(byte[] aidBytes, short offset, byte length) {
        return new AID(aidBytes, offset, length);
    }

    public static void setSelectionFlag(byte flag) {
        selectionFlag = flag;
    }
}
