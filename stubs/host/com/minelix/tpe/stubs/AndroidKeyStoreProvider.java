// Stand-in for the Android keystore (the "AndroidKeyStore" JCA provider a device has; Robolectric
// lacks it): KeyStore "AndroidKeyStore" and KeyGenerator "AES", software AES keys kept in memory,
// shared by all instances, enough for androidx.security.crypto MasterKey and Tink's
// AndroidKeystoreKmsClient. Registered JVM-wide (stubs/host/keystore.security), so it is loaded by
// the system class loader and reads KeyGenParameterSpec reflectively, never linking to android.*.
package com.minelix.tpe.stubs;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Registers, under the provider name, a KeyStore engine and an AES KeyGenerator engine that both
 * read and write the static KEYS map, so a key generated under an alias is found by any Store
 * afterwards; unlike a device keystore, the keys last only as long as the JVM, since nothing is
 * ever written out.
 */
public final class AndroidKeyStoreProvider extends Provider {
    private static final long serialVersionUID = 1L;
    public static final String NAME = "AndroidKeyStore";

    /** The keys of every KeyStore instance, by alias. */
    static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Android keystore stand-in (software AES keys in memory)");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /** KeyStore "AndroidKeyStore": load(null) only; secret keys by alias, no certificates. */
    public static final class Store extends KeyStoreSpi {
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("AndroidKeyStore cannot be stored");
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
            SecretKey key = KEYS.get(alias);
            return key == null ? null : new KeyStore.SecretKeyEntry(key);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            if (!(key instanceof SecretKey)) {
                throw new KeyStoreException("only secret keys are kept");
            }
            KEYS.put(alias, (SecretKey) key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("encoded keys are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("certificates are not supported");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Each call gives the current time, not the time the entry was made as a device
            // keystore does.
            return KEYS.containsKey(alias) ? new Date() : null;
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }
    }

    /**
     * KeyGenerator "AES": init takes an android.security.keystore.KeyGenParameterSpec (read through
     * getKeystoreAlias() and getKeySize()); generateKey keeps the key under that alias.
     */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private int keySize;
        private SecureRandom random;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (params == null) {
                throw new InvalidAlgorithmParameterException("a KeyGenParameterSpec is required");
            }
            try {
                // Only the alias and key size are read; the spec's purposes, block modes and
                // padding are ignored, so the key can later be used in any mode, which a device
                // keystore would refuse.
                Method getAlias = params.getClass().getMethod("getKeystoreAlias");
                Method getSize = params.getClass().getMethod("getKeySize");
                String newAlias = (String) getAlias.invoke(params);
                int size = (Integer) getSize.invoke(params);
                if (size == -1) {
                    size = 128; // not set: the keystore's AES default
                }
                if (newAlias == null || newAlias.isEmpty()) {
                    throw new InvalidAlgorithmParameterException("no keystore alias");
                }
                if (size != 128 && size != 192 && size != 256) {
                    throw new InvalidAlgorithmParameterException("unsupported AES key size " + size);
                }
                this.alias = newAlias;
                this.keySize = size;
                this.random = random != null ? random : new SecureRandom();
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new InvalidAlgorithmParameterException("not a KeyGenParameterSpec: " + params.getClass().getName(), e);
            }
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new InvalidParameterException("a KeyGenParameterSpec is required");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new InvalidParameterException("a KeyGenParameterSpec is required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (alias == null) {
                throw new IllegalStateException("not initialized with a KeyGenParameterSpec");
            }
            byte[] bytes = new byte[keySize / 8];
            random.nextBytes(bytes);
            // A SecretKeySpec hands its raw bytes back from getEncoded, whereas keys made by a
            // device keystore give null there.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            KEYS.put(alias, key);
            return key;
        }
    }
}
