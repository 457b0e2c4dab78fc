/*
 * Checks that every signed entry of a jar was signed by an accepted certificate. verify first
 * turns the URL into a jar: URL and opens it under doPrivileged, and it requires a manifest. It
 * then reads each non-directory entry to the end, which makes JarFile verify that entry. Finally,
 * every entry outside META-INF must have a signer certificate equal to one in the CertEntry list.
 * Each rejection is a SecurityException with a resource message, and the jar is closed in all
 * cases.
 */
package com.ca.client.security;

import lombok.SneakyThrows;

import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Verifies that signer's certificate for a jar archive is in the list of trustworthy certificates
 */
class JarCertVerifier {

    /**
     * JarFileOpener reads this field, so openJar must store the final jar: URL here before the
     * privileged open runs.
     */
    URL url = null;

    JarCertVerifier(URL url) {
        this.url = url;
    }

    @SneakyThrows
    private JarFile openJar(URL url) {
        CertUtils.LOG.debug("Comparing cert to jar: " + url);

        // Check if the URL is a jar: URL
        if (url.getProtocol().equalsIgnoreCase("jar")) {
            this.url = url;
        } else {
            // For example, file:/x/app.jar becomes jar:file:/x/app.jar!/, so openConnection yields
            // a JarURLConnection for the whole archive.
            this.url = new URL("jar:" + url.toString() + "!/");
        }

        // doPrivileged runs the open with this code's own permissions rather than those of its
        // callers.
        return (JarFile) AccessController.doPrivileged(new JarFileOpener(this));
    }

    @SneakyThrows
    public void verify(List acceptedCertificates) {
        JarFile jarFile = null;

        try {
            // With a null or empty list, no signer could match, so verification fails at once.
            if (acceptedCertificates == null || acceptedCertificates.size() == 0) {
                throw new SecurityException(CertUtils.resources.getString("VLD_CERT_INVALID"));
            }

            try {
                jarFile = openJar(url);
            } catch (Exception e) {
                SecurityException secEx = new SecurityException();
                secEx.initCause(e);
                throw secEx;
            }

            Vector entriesVec = new Vector();
            Manifest manifest = jarFile.getManifest();

            if (manifest == null) {
                throw new SecurityException(CertUtils.resources.getString("VLD_PROVIDER_UNSIGNED"));
            }

            byte[] buffer = new byte[8192];

            Enumeration entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry jarEntry = (JarEntry) entries.nextElement();
                if (jarEntry.isDirectory()) {

                    // We don't verify the signatures of directories.
                    // Only the actual classes in the jar file
                    continue;
                }

                // Each entry is read fully so that its certificates become available.
                entriesVec.addElement(jarEntry);
                InputStream entryStream = jarFile.getInputStream(jarEntry);

                int bytesRead;
                // The bytes are discarded; reaching -1 completes verification, and a tampered
                // entry makes JarFile throw a SecurityException during the read.
                while ((bytesRead = entryStream.read(buffer, 0, buffer.length)) != -1) {
                }

                entryStream.close();
            }

            Enumeration e = entriesVec.elements();
            while (e.hasMoreElements()) {
                JarEntry jarEntry = (JarEntry) e.nextElement();
                Certificate[] certs = jarEntry.getCertificates();
                if (certs == null || certs.length == 0) {
                    // Unsigned entries are tolerated only under META-INF, which holds the manifest
                    // and signature files. Any other unsigned entry rejects the jar.
                    if (!jarEntry.getName().startsWith("META-INF")) {
                        throw new SecurityException(CertUtils.resources.getString("VLD_CLASSES_UNSIGNED"));
                    }
                } else {
                    boolean trusted = false;

                    // Check whether any of the signer certificates is an accepted one
                    for (int k = 0; k < certs.length; k++) {
                        // Matching uses equals, so the signer's exact certificate must be listed.
                        // For example, certs [leaf, intermediate] pass if either one equals an
                        // accepted entry.
                        Iterator it = acceptedCertificates.iterator();
                        while (it.hasNext()) {
                            // Every list element must be a CertEntry; any other type throws
                            // ClassCastException.
                            CertEntry entry = (CertEntry) it.next();

                            if (entry.certificate.equals(certs[k])) {
                                trusted = true;
                                break;
                            }
                        }

                        if (trusted) {
                            break;
                        }
                    }

                    if (!trusted) {
                        throw new SecurityException(CertUtils.resources.getString("VLD_PROVIDER_UNTRUSTED"));
                    }
                }
            }
        } finally {
            // jarFile is still null if the list check or the open failed, so close runs only on an
            // opened jar.
            if (jarFile != null) {
                jarFile.close();
            }
        }
    }

    // Collect the chain starting at startIndex, following issuer links,
    // into a separate array.
    private static X509Certificate[] getCertChain(Certificate[] certs, int startIndex) {
        // A startIndex past the last element yields null.
        if (startIndex > certs.length - 1) {
            return null;
        }

        // The run extends while each next certificate's subject equals the current one's issuer.
        // For [A issued by B, B issued by C, D] starting at 0, endIndex stops at 1.
        int endIndex = startIndex;
        while (endIndex < certs.length - 1) {
            if (((X509Certificate) certs[endIndex + 1]).getSubjectDN()
                    .equals(((X509Certificate) certs[endIndex]).getIssuerDN())) {
                endIndex++;
            } else {
                break;
            }
        }

        // The length counts inclusively: startIndex 0 and endIndex 1 give 2.
        int len = endIndex - startIndex + 1;
        X509Certificate[] cc = new X509Certificate[len];

        for (int j = 0; j < len; j++) {
            cc[j] = (X509Certificate) certs[startIndex + j];
        }

        return cc;
    }
}
