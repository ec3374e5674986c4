package app.keys;

/** Whether the library has switched its HCE service on in this process. */
public final class HceServiceState {
    public static boolean enabled = false;

    private HceServiceState() {
    }

    public static void enable() {
        enabled = true;
    }
}
