package app.keys;

import java.security.SecureRandom;

import javacard.security.CryptoException;
import javacard.security.KeyBuilder;
import javacard.security.PrivateKey;
import javacard.security.PublicKey;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.AsymmetricCipherKeyPairGenerator;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.generators.DSAKeyPairGenerator;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;

/**
 * Generates key pairs with Bouncy Castle and stores them in JavaCard key objects. keyType uses the
 * codes listed below, and 0 means unset.
 */
public final class KeyPairGen {
	/* 1 RSA, 2 RSA with CRT private key, 3 DSA, 4 EC over F2m, 5 EC over Fp */
	public byte keyType;
	public short keySize;
	public PublicKey publicKey;
	public PrivateKey privateKey;

	public AsymmetricCipherKeyPairGenerator pairGenerator;
	public SecureRandom random = new SecureRandom();
	public KeyGenerationParameters genParams;

	/**
	 * Throws CryptoException for an unknown keyType, or for a DSA keySize outside the allowed
	 * range.
	 */
	public final void generateKeyPair() throws CryptoException {
		/*
		 * The KeyPairGen class takes care of initialising the right key generator for the job
		 * and inject the correct parameters in it
		 */
		initGenerator();
		// Fills in whichever key is still null, so both KeyWrapper casts below have a key to write
		// into.
		allocateKeys();
		/* generate the new key pair */
		AsymmetricCipherKeyPair keyPair = pairGenerator.generateKeyPair();
		// store the new keys on our JavaCard derived classes
		((KeyWrapper)publicKey).setKey(keyPair.getPublic());
		((KeyWrapper)privateKey).setKey(keyPair.getPrivate());
	}

	/**
	 * Allocates empty keys at once, so an unknown type throws NO_SUCH_ALGORITHM here.
	 */
	public KeyPairGen(byte type, short size) throws CryptoException {
		keyType = type;
		keySize = size;
		/* create the keys following type and size */
		allocateKeys();
	}

	/**
	 * Needs at least one key, and each key given must be a KeyWrapper. keySize is the size of the
	 * public key, or of the private key when only that is given.
	 */
	public KeyPairGen(PublicKey pub, PrivateKey prv) throws CryptoException {
		if (pub == null && prv == null)
			CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
		if (pub != null && !(pub instanceof KeyWrapper))
			CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
		publicKey = pub;
		if (publicKey != null)
			setKeyType(publicKey.getType());
		if (prv != null && !(prv instanceof KeyWrapper))
			CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
		privateKey = prv;
		// The private key's type is set last and wins, so an RSA public key with an RSA CRT
		// private key gives type 2.
		if (privateKey != null)
			setKeyType(privateKey.getType());
		keySize = (publicKey != null ? publicKey : privateKey).getSize();
	}

	public final PublicKey getPublicKey() {
		return publicKey;
	}

	public final PrivateKey getPrivateKey() {
		return privateKey;
	}

	/**
	 * Types not listed leave keyType unchanged.
	 */
	private void setKeyType(byte type) {
		switch (type) {
		case KeyBuilder.TYPE_RSA_PUBLIC:
		case KeyBuilder.TYPE_RSA_PRIVATE:
			keyType = 1;
			break;
		case KeyBuilder.TYPE_RSA_CRT_PRIVATE:
			keyType = 2;
			break;
		case KeyBuilder.TYPE_DSA_PUBLIC:
		case KeyBuilder.TYPE_DSA_PRIVATE:
			keyType = 3;
			break;
		case KeyBuilder.TYPE_EC_F2M_PUBLIC:
		case KeyBuilder.TYPE_EC_F2M_PRIVATE:
			keyType = 4;
			break;
		case KeyBuilder.TYPE_EC_FP_PUBLIC:
		case KeyBuilder.TYPE_EC_FP_PRIVATE:
			keyType = 5;
			break;
		}
	}

	private void initGenerator() {
		// Parameters come from the public key when there is one. Otherwise a genParams left from
		// an earlier call is reused.
		if (publicKey != null)
			genParams = ((PublicKeyAdapter)publicKey).createParams(random);
		switch(keyType) {
		case 1:
		case 2:
			if (genParams == null)
				genParams = RsaParamsFactory.create(keySize, random);
			pairGenerator = new RSAKeyPairGenerator();
			break;
		case 3:
			// Accepts 512 to 1024 in steps of 64: 768 passes, 800 is rejected.
			if (keySize < 512 || keySize > 1024 || (keySize % 64) > 0)
				CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
			if (genParams == null)
				genParams = DsaParamsFactory.create(keySize, random);
			pairGenerator = new DSAKeyPairGenerator();
			break;
		case 4:
		case 5:
			if (genParams == null)
				genParams = EcParamsFactory.create(keyType, keySize, random);
			pairGenerator = new ECKeyPairGenerator();
			break;
		default:
			CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
		}
		pairGenerator.init(genParams);
	}

	private void allocateKeys() {
		int publicKeyType = 0, privateKeyType = 0;
		switch (keyType) {
		case 1:
			publicKeyType = KeyBuilder.TYPE_RSA_PUBLIC;
			privateKeyType = KeyBuilder.TYPE_RSA_PRIVATE;
			break;
		case 2:
			publicKeyType = KeyBuilder.TYPE_RSA_PUBLIC;
			privateKeyType = KeyBuilder.TYPE_RSA_CRT_PRIVATE;
			break;
		case 3:
			publicKeyType = KeyBuilder.TYPE_DSA_PUBLIC;
			privateKeyType = KeyBuilder.TYPE_DSA_PRIVATE;
			break;
		case 4:
			publicKeyType = KeyBuilder.TYPE_EC_F2M_PUBLIC;
			privateKeyType = KeyBuilder.TYPE_EC_F2M_PRIVATE;
			break;
		case 5:
			publicKeyType = KeyBuilder.TYPE_EC_FP_PUBLIC;
			privateKeyType = KeyBuilder.TYPE_EC_FP_PRIVATE;
			break;
		default:
			CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
		}

		/* update key size if not done yet and possible */
		if (publicKey != null && keySize == 0)
			keySize = publicKey.getSize();
		/* allocate missing keys */
		if (publicKey == null) // output of generateKeyPair
			publicKey = (PublicKey) KeyBuilder.buildKey((byte)publicKeyType, keySize, false);
		// Both keys are built unencrypted with the current keySize.
		if (privateKey == null)
			privateKey = (PrivateKey) KeyBuilder.buildKey((byte)privateKeyType, keySize, false);
	}
}
