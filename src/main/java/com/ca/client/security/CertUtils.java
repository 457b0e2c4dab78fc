package com.ca.client.security;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.ldap.LdapName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ca.client.cache2.FileSystemInstallationConnector;

/**
 * Trusted certificates keystore (system property keystoreLocation, password "changeit") and
 * validation of downloaded jars against it.
 */
public class CertUtils implements UrlCallback {
    static final Logger LOG = LoggerFactory.getLogger(CertUtils.class);
    static final ResourceBundle resources = ResourceBundle.getBundle("com.ca.client.ui.GUIResources");

    private static final char[] PASSWORD = "changeit".toCharArray();

    /**
     * Throws SecurityException unless the jar is signed by a trusted certificate.
     */
    @Override
    public void handleUrl(URL url) {
        List<CertEntry> trusted;
        try {
            trusted = getTrustedCertificates();
        } catch (CertificateException | IOException e) {
            throw new SecurityException(e.getMessage(), e);
        }
        new JarCertVerifier(url).verify(trusted);
    }

    /**
     * The keystore file: keystoreLocation as is when absolute, else under the program root;
     * null when the property is unset.
     */
    static File getKeystoreFile() {
        String location = System.getProperty("keystoreLocation");
        if (location == null) {
            return null;
        }
        File file = new File(location);
        return file.isAbsolute() ? file : new File(FileSystemInstallationConnector.getClientRoot(), location);
    }

    /**
     * Loads the keystore file; a missing file gives an empty keystore of the default type.
     */
    static KeyStore loadKeyStore(File file) throws CertificateException, IOException {
        try {
            if (file != null && file.exists()) {
                return KeyStore.getInstance(file, PASSWORD);
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            return keyStore;
        } catch (KeyStoreException | NoSuchAlgorithmException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Every certificate of the trusted keystore with its alias; empty when there is no keystore.
     */
    public static List<CertEntry> getTrustedCertificates() throws CertificateException, IOException {
        File file = getKeystoreFile();
        if (file == null) {
            return Collections.emptyList();
        }
        KeyStore keyStore = loadKeyStore(file);
        List<CertEntry> result = new ArrayList<>();
        try {
            for (String alias : Collections.list(keyStore.aliases())) {
                Certificate cert = keyStore.getCertificate(alias);
                if (cert instanceof X509Certificate) {
                    result.add(new CertEntry((X509Certificate) cert, alias));
                }
            }
        } catch (KeyStoreException e) {
            throw new IOException(e.getMessage(), e);
        }
        return result;
    }

    public static boolean containsCertificate(Certificate cert) throws CertificateException, IOException {
        for (CertEntry entry : getTrustedCertificates()) {
            if (entry.certificate.equals(cert)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the certificate to the trusted keystore and writes it back; false (logged) on failure.
     */
    public static boolean importCertificate(String alias, X509Certificate cert) {
        File file = getKeystoreFile();
        if (file == null) {
            LOG.error("Certificate not imported: keystoreLocation is not set");
            return false;
        }
        try {
            KeyStore keyStore = loadKeyStore(file);
            keyStore.setCertificateEntry(alias, cert);
            try (OutputStream out = new FileOutputStream(file)) {
                keyStore.store(out, PASSWORD);
            }
            return true;
        } catch (IOException | GeneralSecurityException e) {
            LOG.error("Certificate import failed", e);
            return false;
        }
    }

    /**
     * True for a missing certificate or one outside its validity period.
     */
    public static boolean isInvalid(X509Certificate cert) {
        if (cert == null) {
            return true;
        }
        try {
            cert.checkValidity();
            return false;
        } catch (CertificateException e) {
            return true;
        }
    }

    /**
     * Value of the first (leftmost) attribute of that type in the distinguished name, ignoring
     * case of the type; "" when absent or when the name cannot be parsed.
     */
    public static String getAttributeValue(String dn, String attr) {
        try {
            LdapName name = new LdapName(dn);
            for (int i = name.size() - 1; i >= 0; i--) {
                Attribute value = name.getRdn(i).toAttributes().get(attr);
                if (value != null) {
                    return String.valueOf(value.get());
                }
            }
        } catch (NamingException | RuntimeException e) {
            LOG.debug("Cannot parse DN " + dn, e);
        }
        return "";
    }
}
