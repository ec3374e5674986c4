package app.keys;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import javax.security.auth.x500.X500Principal;

public class KeystoreKeyGenerator {

    public static final String keyAlias = StringDecoder.decodeWithKey("", (char) 31, (char) 192, (char) 2);

    public static byte[] generatePublicKey(Context context, String alias) throws NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException, InvalidAlgorithmParameterException, IOException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance(StringDecoder.decodeWithKey("", (char) 101, (char) 76, (char) 3));
        keyStore.load(null);

        KeyPairGeneratorSpec keyPairGeneratorSpec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal(new StringBuilder(StringDecoder.decodeWithKey("", (char) 15, (char) 79, (char) 3)).append(alias).toString()))
                .build();

        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(StringDecoder.decodeString("", (char) 36, (char) 1), StringDecoder.decodeString("", (char) 99, (char) 2));
        keyPairGenerator.initialize(keyPairGeneratorSpec);

        KeyPair keyPair = keyPairGenerator.generateKeyPair();

        return keyPair.getPublic().getEncoded();
    }
}
