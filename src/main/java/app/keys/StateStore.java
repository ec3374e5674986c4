package app.keys;

/** The applet context of one session; the runtime keeps one per thread and holds nothing in it yet. */
public final class StateStore {
}
