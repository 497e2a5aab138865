/*
 * Collects keystore and certificate helpers behind one shared instance. It creates and loads
 * KeyStore objects from nothing, a file or a stream, and pulls keys, certificates and chains out
 * of keystore entries. It also parses X.509 bytes and reads OIDs out of certificate extensions.
 * The builder-based overloads delay loading until getKeyStore is called on the returned builder;
 * the stream overload hands off to KeyStoreStreamBuilder and the others to the JDK's
 * KeyStore.Builder. Two methods reach into JDK-internal fields by reflection, one for the PKCS#11
 * module map and one for Windows keystore aliases, and both only log when that fails.
 */
package com.elreno.project.msign.next.common.device.crypto;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(CertUtils.class.getName());

    /**
     * Eagerly created singleton returned by getInstance; the private constructor keeps other code
     * from making more.
     */
    private static CertUtils INSTANCE = new CertUtils();
    public static final int SYMETRIC_KEY_BLOCK_SIZE = 128;
    /**
     * Provider instances shared by callers; SUN_PROVIDER comes from Security.getProvider and is
     * null if no provider of that name is installed.
     */
    public static final Provider BOUNCY_CASTLE_PROVIDER = new BouncyCastleProvider();
    public static final Provider SUN_PROVIDER = Security.getProvider("SUN");
    /**
     * PEM armour lines: the begin marker carries its own trailing newline while the end marker has
     * none.
     */
    public static final String CERT_BEGIN = "-----BEGIN CERTIFICATE-----\n";
    public static final String CERT_END = "-----END CERTIFICATE-----";
    public static final String SSL_CLIENT_AUTHENTICATION_EXTENDED_KEYUSAGE = "1.3.6.1.5.5.7.3.2";

    /**
     * Indexes into the boolean array returned by X509Certificate.getKeyUsage, in the bit order of
     * the KeyUsage extension, so getIndex can be used to read that array directly.
     */
    public static enum KeyUsage {

        DIGITAL_SIGNATURE(0),
        NON_REPUDIATION(1),
        KEY_ENCIPHERMENT(2),
        DATA_ENCIPHERMENT(3),
        KEY_AGREEMENT(4),
        KEY_CERTSIGN(5),
        CRL_SIGN(6),
        ENCIPHER_ONLY(7),
        DECIPHER_ONLY(8);
        private int index;

        KeyUsage(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    private CertUtils() {
    }

    public static CertUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Creates an empty keystore. load(null, null) initialises it with no entries, which is needed
     * before entries can be set. An IOException from load is rewrapped as KeyStoreException, so
     * callers only handle GeneralSecurityException.
     */
    public KeyStore buildKeyStore(String type, Provider provider) throws GeneralSecurityException {
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(type, provider);
            keyStore.load(null, null);
        } catch (IOException e) {
            throw new KeyStoreException(e);
        }

        return keyStore;
    }

    /**
     * Loading is delayed to KeyStore.Builder.getKeyStore, so the protection parameter may be a
     * password or a callback handler that prompts for one.
     */
    public KeyStore buildKeyStore(String type, Provider provider, KeyStore.ProtectionParameter protectionParameter) throws GeneralSecurityException {
        KeyStore.Builder builder = createKeyStoreBuilder(type, provider, protectionParameter);
        return builder.getKeyStore();
    }

    /**
     * Loads the file with a null password, which for JKS and PKCS12 stores skips the integrity
     * check. The stream is closed quietly in every case, including when opening the file fails and
     * the stream is still null.
     */
    public KeyStore buildKeyStore(String keystoreType, Provider provider, File keystoreFile) throws GeneralSecurityException {
        KeyStore ks;
        FileInputStream inputStream = null;
        try {
            ks = KeyStore.getInstance(keystoreType, provider);
            inputStream = new FileInputStream(keystoreFile);

            ks.load(inputStream, null);
        } catch (IOException e) {
            throw new KeyStoreException(e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }

        return ks;
    }

    public KeyStore buildKeyStore(String type, Provider provider, File keystoreFile, KeyStore.ProtectionParameter protectionParameter) throws GeneralSecurityException {
        KeyStore.Builder builder = createKeyStoreBuilder(type, provider, keystoreFile, protectionParameter);
        return builder.getKeyStore();
    }

    /**
     * Stream variant: the builder is a KeyStoreStreamBuilder, which buffers the stream and, with
     * callback protection, asks again up to its retry limit when the entered password cannot
     * recover the store.
     */
    public KeyStore buildKeyStore(String type, Provider provider, InputStream inputStream, KeyStore.ProtectionParameter protectionParameter) throws GeneralSecurityException {
        KeyStore.Builder builder = createKeyStoreBuilder(type, provider, inputStream, protectionParameter);
        return builder.getKeyStore();
    }

    public KeyStore.Builder createKeyStoreBuilder(String type, Provider provider, KeyStore.ProtectionParameter protectionParameter) {
        return KeyStore.Builder.newInstance(type, provider, protectionParameter);
    }

    public KeyStore.Builder createKeyStoreBuilder(String type, Provider provider, File keystoreFile, KeyStore.ProtectionParameter protectionParameter) {
        return KeyStore.Builder.newInstance(type, provider, keystoreFile, protectionParameter);
    }

    /**
     * With assertions enabled, this builder rejects a null type, provider, stream or protection
     * parameter.
     */
    public KeyStore.Builder createKeyStoreBuilder(String type, Provider provider, InputStream inputStream, KeyStore.ProtectionParameter protectionParameter) {
        return KeyStoreStreamBuilder.newInstance(type, provider, inputStream, protectionParameter);
    }

    /**
     * Empties the static moduleMap field of the JDK-internal PKCS11 wrapper class by reflection. A
     * missing class is logged at debug level only. Any other failure, such as an absent field or
     * access denied by module rules, is logged with its stack trace and swallowed.
     */
    @SuppressWarnings("unchecked")
    public void resetPKCS11ModuleMap() {
        try {
            Class clazz = Class.forName("sun.security.pkcs11.wrapper.PKCS11");
            Field field = clazz.getDeclaredField("moduleMap");
            field.setAccessible(true);
            Map moduleMap = (Map) field.get(null);
            moduleMap.clear();
        } catch (ClassNotFoundException e) {
            LOGGER.debug(e.getMessage());
        } catch (Exception e) {
            LOGGER.debug(e.getMessage(), e);
        }
    }

    /**
     * Acts only when the keystore's SPI is the Windows MSCAPI MY store; any other keystore is left
     * unchanged. For each entry it appends " - " and the hash code of the first certificate in its
     * chain to the alias, unless the alias already equals that hash code. Example: alias "Signer"
     * with certificate hash 12345 becomes "Signer - 12345", so entries sharing a name become
     * distinguishable.
     */
    public void fixWinKeyStoreAliases(KeyStore keyStore) {
        try {
            Field field = keyStore.getClass().getDeclaredField("keyStoreSpi");
            field.setAccessible(true);
            KeyStoreSpi keyStoreVeritable = (KeyStoreSpi) field.get(keyStore);

            if ("sun.security.mscapi.KeyStore$MY".equals(keyStoreVeritable.getClass().getName())) {
                // The entries field is declared on the enclosing class. When it is a Map, its
                // values are copied into a list; otherwise it is used as a Collection.
                field = keyStoreVeritable.getClass().getEnclosingClass().getDeclaredField("entries");
                field.setAccessible(true);
                Object fieldValue = field.get(keyStoreVeritable);
                Collection entries;
                if (fieldValue instanceof Map) {
                    entries = new ArrayList((Collection) ((Map) fieldValue).values());
                } else {
                    entries = (Collection) fieldValue;
                }

                String alias;
                String hashCode;
                for (Object entry : entries) {
                    field = entry.getClass().getDeclaredField("certChain");
                    field.setAccessible(true);

                    X509Certificate[] certificates = (X509Certificate[]) ((X509Certificate[]) field.get(entry));
                    // Hash code of the leaf certificate as a decimal string; an X509Certificate
                    // hashes its encoded form, so equal certificates give equal suffixes.
                    hashCode = Integer.toString(certificates[0].hashCode());
                    field = entry.getClass().getDeclaredField("alias");
                    field.setAccessible(true);
                    alias = (String) field.get(entry);
                    if (!alias.equals(hashCode)) {
                        field.set(entry, alias.concat(" - ").concat(hashCode));
                    }
                }

            }
        } catch (Exception ex) {
            // Any reflection failure stops the loop and is only logged as a warning; aliases
            // already rewritten stay rewritten.
            LOGGER.warn("Problem trying to fix Win KeyStore aliases...", ex);
        }

    }

    /**
     * A private-key entry yields its end-entity certificate and a trusted-certificate entry yields
     * its certificate. A secret-key entry, null or any other entry type throws
     * IllegalStateException.
     */
    public Certificate getEntryCertificate(KeyStore.Entry entry) {
        Certificate certificate;
        if (entry instanceof KeyStore.PrivateKeyEntry) {
            certificate = ((KeyStore.PrivateKeyEntry) entry).getCertificate();
        } else {
            if (!(entry instanceof KeyStore.TrustedCertificateEntry)) {
                throw new IllegalStateException("Current device does not have a suitable certificate.");
            }

            certificate = ((KeyStore.TrustedCertificateEntry) entry).getTrustedCertificate();
        }

        return certificate;
    }

    /**
     * Returns the private key, the secret key or the trusted certificate's public key, depending
     * on the entry type; any other entry, including null, gives null.
     */
    public Key getKey(KeyStore.Entry entry) {
        KeyStore.PrivateKeyEntry privateKey;
        KeyStore.SecretKeyEntry secretKey;
        KeyStore.TrustedCertificateEntry trustedKey;
        if (entry instanceof KeyStore.PrivateKeyEntry) {
            privateKey = (KeyStore.PrivateKeyEntry) entry;
            return privateKey.getPrivateKey();
        } else if (entry instanceof KeyStore.SecretKeyEntry) {
            secretKey = (KeyStore.SecretKeyEntry) entry;
            return secretKey.getSecretKey();
        } else if (entry instanceof KeyStore.TrustedCertificateEntry) {
            trustedKey = (KeyStore.TrustedCertificateEntry) entry;
            return trustedKey.getTrustedCertificate().getPublicKey();
        } else {
            return null;
        }
    }

    /**
     * Only private-key entries carry a chain; every other entry, and null, gives null.
     */
    public Certificate[] getEntryCertificateChain(KeyStore.Entry entry) {
        KeyStore.PrivateKeyEntry privateKeyEntry;
        if (entry instanceof KeyStore.PrivateKeyEntry) {
            privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
            return privateKeyEntry.getCertificateChain();
        } else {
            return null;
        }
    }

    /**
     * Parses one X.509 certificate in DER or PEM form. A parse failure returns null instead of
     * throwing, so callers must check for null.
     */
    public Certificate buildCertificate(byte[] bytes) {
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");

            InputStream in = new ByteArrayInputStream(bytes);
            return (X509Certificate) certFactory.generateCertificate(in);
        } catch (CertificateException ce) {
            return null;
        }
    }

    /**
     * Counts a certificate as qualified whenever it has a QCStatements extension, whatever that
     * extension holds; non-X.509 certificates are never qualified.
     */
    public boolean isQualifiedCertificate(Certificate cert) {
        if (cert instanceof X509Certificate) {
            return ((X509Certificate) cert).getExtensionValue(Extension.qCStatements.getId()) != null;
        }

        return false;
    }

    /**
     * Walks the sequence depth-first and adds the dotted form of every OID at any nesting level,
     * skipping other element types; the set drops duplicates.
     */
    private void extractSubExtensionsOIds(DLSequence set, Set<String> policies) {
        for (int i = 0; i < set.size(); i++) {
            if (set.getObjectAt(i) instanceof DLSequence) {
                extractSubExtensionsOIds((DLSequence) set.getObjectAt(i), policies);
            } else if (set.getObjectAt(i) instanceof ASN1ObjectIdentifier) {
                policies.add(((ASN1ObjectIdentifier) set.getObjectAt(i)).getId());
            }
        }
    }

    /**
     * Collects every OID found inside the extension with the given OID. A missing or empty
     * extension gives an empty set, and each top-level element is cast to DLSequence. Example: a
     * certificate policies extension with two policy entries yields both policy OIDs plus any
     * qualifier OIDs nested in them.
     */
    public Set<String> extractExtensionIdentifiers(Certificate cert, String oid) throws IOException {
        Set<String> oidsSet = new HashSet<>();
        if (!(cert instanceof X509Certificate)) {
            return oidsSet;
        }

        X509Certificate x509cert = (X509Certificate) cert;

        byte[] extensionDerRaw = x509cert.getExtensionValue(oid);

        if (extensionDerRaw == null || extensionDerRaw.length == 0) {
            return oidsSet;
        }

        ASN1InputStream input = new ASN1InputStream(extensionDerRaw);
        // First pass removes the OCTET STRING wrapper that getExtensionValue puts around the
        // extension's DER value; the second pass parses the inner SEQUENCE.
        DEROctetString octetStr = (DEROctetString) input.readObject();

        byte[] content = octetStr.getOctets();
        input.close();

        if (content == null || content.length == 0) {
            return oidsSet;
        }

        input = new ASN1InputStream(content);

        ASN1Sequence seq = (ASN1Sequence) input.readObject();

        input.close();

        if (seq == null) {
            return oidsSet;
        }

        Enumeration e = seq.getObjects();

        if (e == null) {
            return oidsSet;
        }

        while (e.hasMoreElements()) {
            DLSequence set = (DLSequence) e.nextElement();

            extractSubExtensionsOIds(set, oidsSet);
        }

        return oidsSet;
    }
}
