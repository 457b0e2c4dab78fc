/*
 * Installs ExtendedProxySelector as the default ProxySelector for direct, manual and PAC-script
 * configurations, and checks which proxies it picks per host. The selector is global state, so
 * each test puts the previous default back afterwards. The last test goes through a real
 * HttpURLConnection, to check that a proxy that cannot be reached is skipped for the next one the
 * PAC script lists.
 */
package com.ca.client.proxy;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ExtendedProxySelectorTest {

    private static final String PAC = "function FindProxyForURL(url, host) {"
            + " return host == \"10.5.5.5\" ? \"DIRECT\" : \"PROXY 10.0.0.9:8080\"; }";
    private static final List<Proxy> DIRECT = List.of(Proxy.NO_PROXY);
    private static final List<Proxy> PAC_PROXY =
            List.of(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("10.0.0.9", 8080)));

    private final ProxySelector original = ProxySelector.getDefault();

    @AfterEach
    void restore() {
        // Without this step an installed selector would leak into later tests in the same JVM.
        ProxySelector.setDefault(original);
    }

    /** The installed selector, as Continue leaves it for the launcher's connections. */
    private static List<Proxy> select(String host) throws Exception {
        return ProxySelector.getDefault().select(new URI("https://" + host + "/client/structure.php"));
    }

    @Test
    void directGoesDirect() throws Exception {
        ExtendedProxySelector.install(ProxyConfiguration.direct());
        assertEquals(DIRECT, select("10.1.1.1"));
    }

    @Test
    void manualUsesProxyExceptForBypassList() throws Exception {
        // As ProxyPanel builds it from the bypass text.
        ExtendedProxySelector.install(ProxyConfiguration.manual("10.0.0.1", 3128, "10.2.2.2, 10.3.3.3".split(",")));
        assertEquals(List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.1", 3128))), select("10.4.4.4"));
        assertEquals(DIRECT, select("10.3.3.3"));
    }

    @Test
    void pacFileDecidesPerHostFromInstallOnAndAMissingOneGoesDirect(@TempDir Path dir) throws Exception {
        Path pac = Files.writeString(dir.resolve("proxy.pac"), PAC);
        ExtendedProxySelector.install(ProxyConfiguration.pacScript(pac.toUri().toURL()));
        assertEquals(PAC_PROXY, select("10.6.6.6"));
        assertEquals(DIRECT, select("10.5.5.5"));

        ExtendedProxySelector.install(ProxyConfiguration.pacScript(dir.resolve("missing.pac").toUri().toURL()));
        // A PAC URL whose file does not exist is expected to give a direct connection.
        assertEquals(DIRECT, select("10.6.6.6"));
    }

    @Test
    void failedProxyLetsTheConnectionTryTheNextOne(@TempDir Path dir) throws Exception {
        int closedPort;
        // Binding and then closing a socket yields a local port that should refuse connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        proxy.start();
        try {
            // The script lists the closed port first, so the connection must fail there before it
            // tries the running proxy.
            Path pac = Files.writeString(dir.resolve("proxy.pac"), "function FindProxyForURL(url, host) { return \"PROXY 127.0.0.1:"
                    + closedPort + "; PROXY 127.0.0.1:" + proxy.getAddress().getPort() + "\"; }");
            ExtendedProxySelector.install(ProxyConfiguration.pacScript(pac.toUri().toURL()));
            HttpURLConnection connection = (HttpURLConnection) new URL("http://10.6.6.6/client/structure.php").openConnection();
            // 204 can only come from the local proxy, which shows that the second entry was used
            // after the first failed.
            assertEquals(204, connection.getResponseCode());
        } finally {
            proxy.stop(0);
        }
    }
}
