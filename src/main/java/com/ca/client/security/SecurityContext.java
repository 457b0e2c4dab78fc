package com.ca.client.security;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Trust manager and host name verifier of one connection to a server. A chain the keystore does
 * not trust, or a certificate name that does not match the host, is put to the user in a
 * {@link CertificateDialog}; Continue holds for the rest of this context, Cancel throws
 * {@link ConnectivityException}.
 */
public class SecurityContext implements X509TrustManager, HostnameVerifier {
    private static final Logger LOG = LoggerFactory.getLogger(SecurityContext.class);

    private final Window owner;
    /** Null when the keystore holds no certificate: then nothing is trusted without asking. */
    private final X509TrustManager trusted;
    private final Set<Certificate> acceptedCertificates = ConcurrentHashMap.newKeySet();
    private final Set<String> acceptedHosts = ConcurrentHashMap.newKeySet();
    /** Host (and port) of the latest connection, shown as the dialog's location. */
    private volatile String currentHost;

    /**
     * @param keystore trusted certificates keystore (password "changeit"); null for the JDK's
     *                 default trust
     */
    public SecurityContext(Window owner, String hostWithPort, File keystore)
            throws CertificateException, KeyStoreException, NoSuchAlgorithmException, IOException {
        this.owner = owner;
        this.currentHost = hostWithPort;
        KeyStore keyStore = keystore != null ? CertUtils.loadKeyStore(keystore) : null;
        X509TrustManager manager = null;
        if (keyStore == null || keyStore.size() > 0) {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    manager = (X509TrustManager) tm;
                }
            }
        }
        this.trusted = manager;
    }

    /**
     * Called before every socket to the given "host[:port]" is made; it becomes the location
     * the dialogs show.
     */
    public void setCurrentHost(String host) {
        currentHost = host;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (trusted == null) {
            throw new CertificateException("No trusted certificates");
        }
        trusted.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            if (trusted == null) {
                throw new CertificateException("No trusted certificates");
            }
            trusted.checkServerTrusted(chain, authType);
            return;
        } catch (CertificateException e) {
            LOG.info("Server certificate not trusted: " + e.getMessage());
        }
        if (chain == null || chain.length == 0) {
            throw new CertificateException("Empty server certificate chain");
        }
        if (!acceptedCertificates.contains(chain[0])) {
            ask(Arrays.asList(chain), CertificateDialogMode.SHOW_CERT_WARNING);
            acceptedCertificates.add(chain[0]);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return trusted != null ? trusted.getAcceptedIssuers() : new X509Certificate[0];
    }

    /**
     * Called by HttpsURLConnection only when the certificate name does not match the host.
     */
    @Override
    public boolean verify(String hostname, SSLSession session) {
        String location = currentHost;
        if (acceptedHosts.contains(location) || ConnectivityPreferences.loadIgnoredCNMatching().contains(location)) {
            return true;
        }
        List<Object> certificates;
        try {
            certificates = Arrays.asList((Object[]) session.getPeerCertificates());
        } catch (SSLPeerUnverifiedException e) {
            LOG.warn("No peer certificates for " + hostname, e);
            return false;
        }
        CertificateDialog dialog = ask(certificates, CertificateDialogMode.SHOW_UNMATCHED_WARNING);
        if (dialog.isUnmatchedChecked()) {
            ConnectivityPreferences.saveIgnoredCNMatching(location);
        }
        acceptedHosts.add(location);
        return true;
    }

    /**
     * Shows the dialog on the event thread and waits for it; returns it when the user chose
     * Continue, throws ConnectivityException otherwise.
     */
    private CertificateDialog ask(List certificates, int mode) {
        String location = currentHost;
        CertificateDialog[] dialog = new CertificateDialog[1];
        Runnable show = () -> {
            dialog[0] = new CertificateDialog(owner, certificates, location, mode);
            dialog[0].setVisible(true);
        };
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(show);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new ConnectivityException("Interrupted while waiting for the certificate dialog", e);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Certificate dialog failed", e.getCause());
            }
        }
        if (dialog[0].getResult() != TrustDecision.CONTINUE) {
            throw new ConnectivityException("Connection to " + location + " aborted by the user");
        }
        return dialog[0];
    }
}
