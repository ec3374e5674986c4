package app.keys;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/** The key of the older settings store: the first 16 bytes of the SHA-256 of the app's package name. */
public class ContextKeySource extends KeyProvider {
    private final Context context;

    public ContextKeySource(Context context) {
        this.context = context;
    }

    @Override
    public byte[] getKey() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
            return Arrays.copyOf(digest, BLOCK_SIZE);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void wipeKey() {
        // The key is derived afresh on each call and callers wipe their copy.
    }
}
