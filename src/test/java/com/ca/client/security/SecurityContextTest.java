/*
 * Starts a local HTTPS server whose self-signed certificate has a CN that is not localhost and
 * holds HTML markup, and writes that certificate alone into trust.p12. Each request goes through a
 * SecurityContext that acts as both trust manager and host name verifier. When the address is
 * saved in the ignored CN list, the request gets 200. For any other name, a helper thread reads
 * and hides the warning dialog; the request must then fail, and the CN must have been shown
 * escaped. Preferences are redirected into the temporary folder before anything is saved.
 */
package com.ca.client.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Applies to each test method, so a warning that never closes fails the test instead of hanging
 * the build.
 */
@Timeout(60)
class SecurityContextTest {
    static final char[] PASSWORD = "changeit".toCharArray();
    @TempDir
    static Path dir;
    static HttpsServer server;
    static String address;

    /** A server whose certificate (CN=<b>other.test</b>, not localhost) is in the trusted keystore. */
    @BeforeAll
    static void startServer() throws Exception {
        // Set before ConnectivityPreferences is first used, so where preferences are file based
        // the ignored names are saved in the temporary folder.
        System.setProperty("java.util.prefs.userRoot", dir.toString());
        // The backslashes escape the angle brackets for keytool's distinguished name syntax, so
        // the CN holds the literal markup.
        KeyStore keys = KeyStore.getInstance(CertUtilsTest.genKey(dir, "server", "\\<b\\>other.test\\</b\\>").toFile(), PASSWORD);
        KeyStore trust = KeyStore.getInstance("PKCS12");
        // A null stream creates an empty keystore, which must happen before any entry can be set.
        trust.load(null, null);
        trust.setCertificateEntry("server", keys.getCertificate("server"));
        try (OutputStream out = new FileOutputStream(dir.resolve("trust.p12").toFile())) {
            trust.store(out, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only key managers are given, because the server presents its certificate and does not
        // check clients.
        ssl.init(kmf.getKeyManagers(), null, null);
        // Port 0 takes a free port; address records the one actually bound.
        server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            // Length -1 sends status 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        address = "localhost:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    /** Connects as ClientStructureLoader does: the context is trust manager and host name verifier. */
    static int get(String location) throws Exception {
        // The second argument is the name checked against the ignored list: the saved address in
        // the first test, an unlisted name in the second. The file is the keystore that holds the
        // server certificate.
        SecurityContext context = new SecurityContext(null, location, dir.resolve("trust.p12").toFile());
        SSLContext ssl = SSLContext.getInstance("SSL");
        // With the context as the only trust manager, the server certificate is accepted only
        // through it.
        ssl.init(null, new TrustManager[] {context}, null);
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://" + address + "/").openConnection();
        connection.setSSLSocketFactory(ssl.getSocketFactory());
        // The CN never matches localhost, so every request reaches the context's name check.
        connection.setHostnameVerifier(context);
        // Asks the server to close after the response, so a later request does not reuse this
        // connection.
        connection.setRequestProperty("Connection", "close");
        // The handshake and both checks happen here, and a refusal shows up as an exception from
        // this call.
        return connection.getResponseCode();
    }

    @Test
    void trustsKeystoreCertificateAndIgnoredNameMismatch() throws Exception {
        ConnectivityPreferences.saveIgnoredCNMatching(address);
        assertEquals(200, get(address));
    }

    /** The text of the warning's HTML header, or null. */
    static String header(Container container) {
        // Depth first: returns the first label whose text starts with html, searching nested
        // containers; String.valueOf guards labels with null text.
        for (Component c : container.getComponents()) {
            if (c instanceof JLabel && String.valueOf(((JLabel) c).getText()).startsWith("<html>")) {
                return ((JLabel) c).getText();
            }
            String text = c instanceof Container ? header((Container) c) : null;
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** Outside the ignored list a mismatch must ask the user; without a display that fails. */
    @Test
    void nameMismatchAsksShowingTheNameAsTextAndClosingTheWarningAborts() {
        // A one-element array lets the lambda that runs on the event thread hand the header back
        // to the test thread.
        String[] shown = new String[1];
        // the user reads and closes every warning that shows
        Thread user = new Thread(() -> {
            // Polls every 100 ms until the JVM exits; it is a daemon, so it never keeps the JVM
            // running.
            while (true) {
                // Swing windows are inspected and hidden only on the event dispatch thread.
                SwingUtilities.invokeLater(() -> {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof CertificateDialog && window.isShowing()) {
                            shown[0] = header((CertificateDialog) window);
                            // Hiding the dialog stands for the user closing the warning, which the
                            // test expects to abort the request.
                            window.setVisible(false);
                        }
                    }
                });
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        user.setDaemon(true);
        user.start();
        assertThrows(RuntimeException.class, () -> get("not-ignored.test"));
        // The brackets must arrive as entities, so the label shows the markup as text instead of
        // rendering it.
        assertTrue(shown[0].contains("&lt;b&gt;other.test&lt;/b&gt;"), shown[0]);
    }
}
