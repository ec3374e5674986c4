package app.keys;

/** What the library reads and keeps about the device and app (implemented by {@link DeviceInfoStore}). */
public interface DeviceInfo {
    String getOsVersion();
    String getPlatformName();
    boolean supportsBle();
    boolean hasSystemFeature();
    String getAppVersionName();
    String getManufacturer();
    String getModel();
    String getSimOperatorName();
    void setStoredLong(long value);
    long getStoredLong();
    String getStorageKey();
    void enableHceService();
    boolean isHceServiceEnabled();
    boolean isNfcEnabled();
    boolean isHceComponentEnabled();
    void setStoredString(String value);
    String getStoredString() throws IllegalAccessException, NoSuchMethodException;
    long getStoredLongForKey(String key);
    void setStoredLongForKey(String key, long value);
    String getStoredStringValue() throws IllegalAccessException, NoSuchMethodException;
    void setStoredStringValue(String value);
    String getStoredId();
    String generateAndStoreUuid();
    boolean getStoredBoolean();
    void setStoredBoolean(boolean value);
    long getElapsedSinceCreation();

    /** Address of the endpoint server, or null when none is known. */
    String serverAddress();

    /** Whether the device has a connected active network. */
    boolean isNetworkConnected();
}
