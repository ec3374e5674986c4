package app.keys;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

public final class SecureElementConnections {
    private SecureElementConnections() {}

    public static int baseValue = 8;
    public static int remainderCheck = 0;
    public static int oneValue = 1;
    public static int twoValue = 2;

    public static SecureElementConnection openConnection(String id) {
        if ((baseValue + oneValue) * baseValue % twoValue != remainderCheck) {
            int i = (7 + 85) * 37;
            baseValue = getSixtyTwo(); remainderCheck = getSixtyTwo(); }
        FileSystemSession fileSystemSession = new FileSystemSession(new FileSystem(), new DefaultKeyProvider());
        SeosSecureElementConnection connection = new SeosSecureElementConnection(fileSystemSession, new ChunkHolder());
        outer:
        while (true) {
            switch ((3 + 3 * 3) % 2 + 1) {
                case 0: continue;
                case 1: break;
                default: while (true) { switch ((3 + 3 * 3) % 2 + 1) { case 0: continue outer; case 1: return connection;
                    default: continue; }
            } }
            return connection;
        }
    }

    public static int getSixtyTwo() {
        return 62;
    }

    public static SecureElementConnection createConnection() {
        SeosSecureElementConnection connection = new SeosSecureElementConnection(
                new FileSystemSession(new FileSystem(), new DefaultKeyProvider()), new ChunkHolder());
        if ((baseValue + oneValue) * baseValue % twoValue != remainderCheck) {
            baseValue = getSixtyTwo(); remainderCheck = getSixtyTwo(); }
        return connection;
    }
}
