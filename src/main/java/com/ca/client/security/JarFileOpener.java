/*
 * A PrivilegedExceptionAction that opens the jar named by its JarCertVerifier's current url field.
 * run delegates to openJarFile, so doPrivileged returns the JarFile.
 */
package com.ca.client.security;

import java.io.IOException;
import java.net.JarURLConnection;
import java.security.PrivilegedExceptionAction;
import java.util.jar.JarFile;

class JarFileOpener implements PrivilegedExceptionAction {
    final JarCertVerifier owner;

    JarFileOpener(JarCertVerifier owner) {
        this.owner = owner;
    }

    public JarFile openJarFile() throws IOException {
        JarURLConnection jarConn = (JarURLConnection) owner.url.openConnection();

        // With caching off, each call gets its own JarFile rather than a shared cached one, so the
        // verifier can close it safely.
        jarConn.setUseCaches(false);
        return jarConn.getJarFile();
    }

    @Override
    public Object run() throws IOException {
        return openJarFile();
    }
}
