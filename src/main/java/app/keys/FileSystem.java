package app.keys;

/** The card that a secure-element connection stores its data on: the Java Card runtime of the AppletFacade. */
public class FileSystem extends AppletFacade {
}
