/*
 * Builds three jars in a temporary folder: one unsigned, and two signed by jarsigner with new RSA
 * keys made by keytool. It then imports the certificate of the "known" signer through
 * CertUtils.importCertificate into the keystore that the keystoreLocation property names. The test
 * expects CertUtils.handleUrl to accept only the jar that this certificate signed, and to refuse
 * the others with specific resource messages. makeJars must finish first, because the trust it
 * sets up is what the test checks.
 */
package com.ca.client.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CertUtilsTest {
    @TempDir
    static Path dir;
    /**
     * Set once in makeJars and shared by every test in the class.
     */
    static URL unsigned, untrusted, trusted;

    /** Runs a JDK tool (keytool, jarsigner) and fails on a non-zero exit. */
    static void jdk(String tool, Object... args) throws Exception {
        // The tool comes from the bin folder of the running JVM, so it matches the runtime that
        // runs the tests.
        ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", tool).toString());
        for (Object a : args) {
            pb.command().add(a.toString());
        }
        // Merging stderr into stdout and reading all output before waitFor stops the child from
        // blocking on a full pipe, and lets a failed exit show the tool's own message.
        Process p = pb.redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
    }

    static Path genKey(Path dir, String alias, String cn) throws Exception {
        Path store = dir.resolve(alias + ".p12");
        jdk("keytool", "-genkeypair", "-keystore", store, "-storepass", "changeit", "-alias", alias,
                "-dname", "CN=" + cn, "-keyalg", "RSA", "-keysize", "2048", "-validity", "30");
        return store;
    }

    static URL sign(Path jar, String alias) throws Exception {
        Path signed = dir.resolve(alias + ".jar");
        // Each call makes a new key, so "stranger" and "known" sign with unrelated certificates;
        // the signed copy is written to alias.jar and the input jar stays unsigned.
        jdk("jarsigner", "-keystore", genKey(dir, alias, alias), "-storepass", "changeit", "-signedjar", signed, jar, alias);
        return signed.toUri().toURL();
    }

    @BeforeAll
    static void makeJars() throws Exception {
        Path jar = dir.resolve("plain.jar");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // One entry besides the manifest gives jarsigner something to sign; its three bytes are
        // arbitrary.
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest)) {
            out.putNextEntry(new JarEntry("a/A.class"));
            out.write(new byte[] {1, 2, 3});
        }
        unsigned = jar.toUri().toURL();
        untrusted = sign(jar, "stranger");
        trusted = sign(jar, "known");
        // Reads the keystore that genKey wrote for "known" inside sign, so this must come after
        // the signing step.
        KeyStore signer = KeyStore.getInstance(dir.resolve("known.p12").toFile(), "changeit".toCharArray());
        // Points at trusted.p12 in the temporary folder and is set before the import and the
        // handleUrl calls.
        System.setProperty("keystoreLocation", dir.resolve("trusted.p12").toString());
        assertTrue(CertUtils.importCertificate("known", (X509Certificate) signer.getCertificate("known")));
    }

    @AfterAll
    static void clear() {
        // Cleared so later test classes in the same JVM don't pick up the temporary keystore.
        System.clearProperty("keystoreLocation");
    }

    static void assertRefused(URL jar, String key) {
        // Comparing the message with the bundle text for key makes a refusal for the wrong reason
        // fail, even though an exception is thrown.
        SecurityException e = assertThrows(SecurityException.class, () -> new CertUtils().handleUrl(jar));
        assertEquals(CertUtils.resources.getString(key), e.getMessage());
    }

    @Test
    void acceptsOnlyJarsSignedByTrustedCertificate() {
        new CertUtils().handleUrl(trusted);
        assertRefused(unsigned, "VLD_CLASSES_UNSIGNED");
        assertRefused(untrusted, "VLD_PROVIDER_UNTRUSTED");
    }

    @Test
    void readsAttributeOfDistinguishedName() {
        // A quoted value that holds a comma comes back whole without its quotes, and "cn" matches
        // CN regardless of case; an absent attribute gives the empty string.
        assertEquals("Host, Inc", CertUtils.getAttributeValue("CN=\"Host, Inc\", O=Org", "cn"));
        assertEquals("", CertUtils.getAttributeValue("O=Org, C=US", "CN"));
    }
}
