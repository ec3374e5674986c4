package app.keys;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import decoding.MethodNames;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceInfoStore implements DeviceInfo {

    private static final Logger log;
    private final Context context;
    private long createdAtMillis = SystemClock.elapsedRealtime();
    public static final String unusedKeyA = StringDecoder.decodeWithKey(
            "",
            (char) 168,
            'B',
            (char) 2
    );
    public static final String unusedKeyB = StringDecoder.decodeString("", (char) 218, '\u0000');
    public static final String unusedKeyC = StringDecoder.decodeString("", (char) 199, '\u0000');
    public static final String unusedKeyD = StringDecoder.decodeString("", (char) 73, (char) 5);
    public static final String unusedKeyE = StringDecoder.decodeString("", (char) 239, (char) 2);
    public static final String unusedKeyF = StringDecoder.decodeString("", (char) 51, (char) 2);
    public static final String unusedKeyG = StringDecoder.decodeString("", (char) 110, (char) 1);
    public static final String unusedKeyH = StringDecoder.decodeString("", (char) 45, (char) 4);
    public static final String unusedKeyI = StringDecoder.decodeString("", (char) 98, '\u0000');
    public static final String unusedKeyJ = StringDecoder.decodeString("", (char) 87, (char) 3);
    public static final String unusedKeyK = StringDecoder.decodeString("", (char) 66, (char) 2);
    private static final String unusedKeyL = StringDecoder.decodeString("", (char) 228, (char) 2);
    private static boolean initialized = false;

    public DeviceInfoStore(final Context context) {
        this.context = context;
        if (!initialized) {
            migrateLegacyPreferences();
        }

        enableHceService();
    }

    @Override
    public String getOsVersion() {
        return "" +
                StringDecoder.decodeWithKey("", (char) 80, (char) 246, (char) 3) +
                Build.VERSION.RELEASE;
    }

    @Override
    public String getPlatformName() {
        return StringDecoder.decodeWithKey(
                "",
                (char) 115,
                (char) 191,
                (char) 1
        );
    }

    @Override
    public boolean supportsBle() {
        return BleSupportHelper.supportsBle(context);
    }

    @Override
    public boolean hasSystemFeature() {
        return context.getPackageManager().hasSystemFeature(
                StringDecoder.decodeString(
                        "",
                        (char) 119,
                        (char) 5
                )
        );
    }

    @Override
    public String getAppVersionName() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    StringDecoder.decodeWithKey("", (char) 252, (char) 92, (char) 1),
                    0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException packageMissing) {
            return StringDecoder.decodeString("", (char) 27, (char) 3);
        }
    }

    @Override
    public String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

    @Override
    public String getSimOperatorName() {
        TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(
                StringDecoder.decodeString("", (char) 38, '\u0003'));
        if (telephonyManager != null && !telephonyManager.getSimOperatorName().isEmpty()) {
            return telephonyManager.getSimOperatorName();
        }

        return StringDecoder.decodeString("", (char) 36, '\u0002');
    }

    @Override
    public void setStoredLong(long value) {
        try {
            SharedPreferences preferences = getPreferences();
            Method editorMethod = SharedPreferences.class.getMethod(
                    MethodNames.decodeWithKey("", (char) 203, '|', (char) 0));
            SharedPreferences.Editor editor;
            try {
                editor = (SharedPreferences.Editor) editorMethod.invoke(preferences);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            editor.putLong(StringDecoder.decodeString("", (char) 94, (char) 4), value)
                    .commit();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public long getStoredLong() {
        return getPreferences()
                .getLong(StringDecoder.decodeWithKey("", (char) 72, (char) 2, (char) 2), -1L);
    }

    @Override
    public String getStorageKey() {
        return StringDecoder.decodeWithKey(
                "",
                (char) 177,
                (char) 216,
                (char) 1
        );
    }

    @Override
    public void enableHceService() {
        if (!HceServiceState.enabled && HceSupport.isAvailable(context)) {
            HceServiceState.enable();
        }
    }

    @Override
    public boolean isHceServiceEnabled() {
        return HceServiceState.enabled;
    }

    @Override
    public boolean isNfcEnabled() {
        final NfcManager nfcManager = (NfcManager) context.getSystemService(
                StringDecoder.decodeString(
                        "",
                        (char) 106,
                        (char) 1
                )
        );
        if (nfcManager != null) {
            final NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();
            return nfcAdapter != null && nfcAdapter.isEnabled();
        }
        return false;
    }

    @Override
    public boolean isHceComponentEnabled() {
        return AndroidComponentUtil.isComponentEnabled(context, HceService.class);
    }

    @Override
    public void setStoredString(String value) {
        try {
            SharedPreferences preferences = getPreferences();
            Method editorMethod = SharedPreferences.class.getMethod(
                    MethodNames.decode("", (char) 146, (char) 2));
            SharedPreferences.Editor editor;
            try {
                editor = (SharedPreferences.Editor) editorMethod.invoke(preferences);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            editor.putString(StringDecoder.decodeWithKey("", (char) 171, '\u001d', '\u0002'), value)
                    .commit();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public String getStoredString() throws IllegalAccessException, NoSuchMethodException {
        try {
            SharedPreferences preferences = getPreferences();
            String key = StringDecoder.decodeString("", (char) 111, (char) 2);
            String defaultValue = null;
            Method readMethod = SharedPreferences.class.getMethod(
                    MethodNames.decode("", (char) 228, (char) 4), String.class, String.class);
            try {
                return (String) readMethod.invoke(preferences, key, defaultValue);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public long getStoredLongForKey(String key) {
        return getPreferences()
                .getLong(toPrefixedKey(key), -1L);
    }

    @Override
    public void setStoredLongForKey(String key, long value) {
        try {
            SharedPreferences preferences = getPreferences();
            Method editorMethod = SharedPreferences.class.getMethod(
                    MethodNames.decode("", (char) 196, (char) 4));
            SharedPreferences.Editor editor;
            try {
                editor = (SharedPreferences.Editor) editorMethod.invoke(preferences);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            editor.putLong(toPrefixedKey(key), value)
                    .commit();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public String getStoredStringValue() throws IllegalAccessException, NoSuchMethodException {
        try {
            SharedPreferences preferences = getPreferences();
            String key = StringDecoder.decodeString("", (char) 193, (char) 3);
            String defaultValue = null;
            Method readMethod = SharedPreferences.class.getMethod(
                    MethodNames.decodeWithKey("", (char) 41, 'H', (char) 2), String.class, String.class);
            try {
                return (String) readMethod.invoke(preferences, key, defaultValue);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void setStoredStringValue(String value) {
        try {
            SharedPreferences preferences = getPreferences();
            Method editorMethod = SharedPreferences.class.getMethod(
                    MethodNames.decodeWithKey("", (char) 138, 'f', (char) 1));
            SharedPreferences.Editor editor;
            try {
                editor = (SharedPreferences.Editor) editorMethod.invoke(preferences);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            editor.putString(StringDecoder.decodeString("", (char) 204, (char) 3), value)
                    .commit();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public String getStoredId() {
        try {
            SharedPreferences preferences = getPreferences();
            String key = StringDecoder.decodeWithKey("", (char) 235, (char) 136, (char) 1);
            String defaultValue = null;
            Method readMethod = SharedPreferences.class.getMethod(
                    MethodNames.decode("", '7', (char) 3), String.class, String.class);
            try {
                return (String) readMethod.invoke(preferences, key, defaultValue);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public String generateAndStoreUuid() {
        try {
            Method uuidMethod = UUID.class.getMethod(
                    MethodNames.decodeWithKey("", '+', 'x', (char) 0));
            UUID uuid;
            try {
                uuid = (UUID) uuidMethod.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String uuidString = uuid.toString();
            SharedPreferences preferences = getPreferences();
            Method editorMethod = SharedPreferences.class.getMethod(
                    MethodNames.decode("", (char) 232, (char) 4));
            SharedPreferences.Editor editor;
            try {
                editor = (SharedPreferences.Editor) editorMethod.invoke(preferences);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            editor.putString(
                            StringDecoder.decodeWithKey("", (char) 17, (char) 140, (char) 3),
                            uuidString
                    )
                    .commit();
            return uuidString;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean getStoredBoolean() {
        return getPreferences()
                .getBoolean(
                        StringDecoder.decodeString("", (char) 118, (char) 4),
                        false);
    }

    @Override
    public void setStoredBoolean(boolean value) {
        try {
            SharedPreferences preferences = getPreferences();
            Method editorMethod = SharedPreferences.class.getMethod(
                    MethodNames.decode("", (char) 168, (char) 4));
            SharedPreferences.Editor editor;
            try {
                editor = (SharedPreferences.Editor) editorMethod.invoke(preferences);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            editor.putBoolean(StringDecoder.decodeString("", (char) 242, (char) 5), value)
                    .commit();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public long getElapsedSinceCreation() {
        return SystemClock.elapsedRealtime() - createdAtMillis;
    }

    @Override
    public String serverAddress() {
        return getStoredId();
    }

    @Override
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    private SharedPreferences getPreferences() {
        try {
            String name = StringDecoder.decodeString(
                    "",
                    (char) 47,
                    (char) 2
            );
            Method openMethod = Context.class.getMethod(
                    MethodNames.decode("", (char) 248, (char) 2), String.class, int.class);
            try {
                return (SharedPreferences) openMethod.invoke(context, name, Context.MODE_PRIVATE);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences().registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static SharedPreferences openPreferences(Context context) {
        try {
            String name = StringDecoder.decodeString(
                    "",
                    (char) 145,
                    (char) 5
            );
            Method openMethod = Context.class.getMethod(
                    MethodNames.decode("", (char) 170, (char) 5), String.class, int.class);
            try {
                return (SharedPreferences) openMethod.invoke(context, name, Context.MODE_PRIVATE);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private String toPrefixedKey(String key) {
        return key + StringDecoder.decodeWithKey("", (char) 164, 'M', '\u0000');
    }

    private void migrateLegacyPreferences() {
        try {
            Method legacyMethod = Context.class.getMethod(
                    MethodNames.decode("", (char) 184, (char) 3), String.class, int.class);
            final SharedPreferences sharedPreferences;
            try {
                sharedPreferences = (SharedPreferences) legacyMethod.invoke(context,
                        StringDecoder.decodeWithKey("", (char) 38, (char) 73, (char) 1),
                        Context.MODE_PRIVATE);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            final boolean legacyAlreadyInitialized = sharedPreferences
                    .contains(StringDecoder.decodeWithKey("", (char) 127, (char) 48, (char) 3));
            if (legacyAlreadyInitialized) {
                // Migrate to common shared preference file
                SharedPreferences preferences = getPreferences();
                Method editorMethod = SharedPreferences.class.getMethod(
                        MethodNames.decode("", (char) 161, (char) 4));
                SharedPreferences.Editor editor;
                try {
                    editor = (SharedPreferences.Editor) editorMethod.invoke(preferences);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                String key = StringDecoder.decodeString("", (char) 91, (char) 4);
                Method sourceMethod = Context.class.getMethod(
                        MethodNames.decode("", (char) 194, (char) 1), String.class, int.class);
                SharedPreferences source;
                try {
                    source = (SharedPreferences) sourceMethod.invoke(context,
                            StringDecoder.decodeWithKey(
                                    "",
                                    (char) 145,
                                    (char) 16,
                                    (char) 3
                            ),
                            Context.MODE_PRIVATE);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                editor.putBoolean(
                                key,
                                source.getBoolean(
                                        StringDecoder.decodeWithKey(
                                                "",
                                                (char) 254,
                                                (char) 213,
                                                (char) 2
                                        ),
                                        false))
                        .commit();
                Method oldFileMethod = Context.class.getMethod(
                        MethodNames.decode("", 'z', (char) 4), String.class, int.class);
                SharedPreferences oldPreferences;
                try {
                    oldPreferences = (SharedPreferences) oldFileMethod.invoke(context,
                            StringDecoder.decodeString(
                                    "",
                                    (char) 76,
                                    (char) 4
                            ),
                            Context.MODE_PRIVATE);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                Method oldEditorMethod = SharedPreferences.class.getMethod(
                        MethodNames.decode("", 'k', (char) 2));
                SharedPreferences.Editor oldEditor;
                try {
                    oldEditor = (SharedPreferences.Editor) oldEditorMethod.invoke(oldPreferences);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                oldEditor
                        .clear()
                        .commit();
                deleteLegacyFile(StringDecoder.decodeWithKey(
                        "",
                        (char) 232,
                        (char) 251,
                        (char) 1
                ));
            }

            Method intervalMethod = Context.class.getMethod(
                    MethodNames.decode("", 'G', (char) 1), String.class, int.class);
            SharedPreferences intervalPreferences;
            try {
                intervalPreferences = (SharedPreferences) intervalMethod.invoke(context,
                        StringDecoder.decodeString(
                                "",
                                (char) 185,
                                (char) 5
                        ),
                        Context.MODE_PRIVATE);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            final boolean legacyIntervalSet = intervalPreferences.contains(
                    StringDecoder.decodeString("", '\t', (char) 4));
            if (legacyIntervalSet) {
                // Migrate to common shared preference file
                SharedPreferences preferences = getPreferences();
                Method editorMethod = SharedPreferences.class.getMethod(
                        MethodNames.decodeWithKey("", 'I', (char) 188, (char) 3));
                SharedPreferences.Editor editor;
                try {
                    editor = (SharedPreferences.Editor) editorMethod.invoke(preferences);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                String key = StringDecoder.decodeWithKey("", (char) 245, (char) 196, (char) 2);
                Method sourceMethod = Context.class.getMethod(
                        MethodNames.decodeWithKey("", (char) 167, '$', (char) 2), String.class, int.class);
                SharedPreferences source;
                try {
                    source = (SharedPreferences) sourceMethod.invoke(context,
                            StringDecoder.decodeString(
                                    "",
                                    (char) 27,
                                    (char) 4
                            ),
                            Context.MODE_PRIVATE);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                editor.putLong(
                                key,
                                source.getLong(
                                        StringDecoder.decodeString(
                                                "",
                                                (char) 230,
                                                (char) 1
                                        ),
                                        -1L))
                        .commit();
                Method oldFileMethod = Context.class.getMethod(
                        MethodNames.decode("", (char) 214, (char) 5), String.class, int.class);
                SharedPreferences oldPreferences;
                try {
                    oldPreferences = (SharedPreferences) oldFileMethod.invoke(context,
                            StringDecoder.decodeString("", (char) 161, (char) 5),
                            Context.MODE_PRIVATE);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                Method oldEditorMethod = SharedPreferences.class.getMethod(
                        MethodNames.decode("", (char) 127, (char) 2));
                SharedPreferences.Editor oldEditor;
                try {
                    oldEditor = (SharedPreferences.Editor) oldEditorMethod.invoke(oldPreferences);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                oldEditor
                        .clear()
                        .commit();
                deleteLegacyFile(StringDecoder.decodeWithKey("", (char) 168, (char) 23, '\u0000'));
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private void deleteLegacyFile(String fileName) {
        final String path =
                context.getFilesDir().getParent()
                        + File.separator
                        + StringDecoder.decodeString("", (char) 15, '\u0000');
        final File legacyFile = new File(path, fileName + StringDecoder.decodeWithKey("", (char) 103, (char) 121, (char) 1));
        if (legacyFile.exists()) {
            if (!legacyFile.delete()) {
                legacyFile.getAbsolutePath();
            }
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        log = LoggerFactory.getLogger(DeviceInfoStore.class);
        initialized = false;
    }
}
