/*
 * Stand-in for the update server that the launcher talks to (not part of this project).
 * It answers the calls ClientStructureLoader makes, over HTTPS, from a content folder:
 *
 *   GET  /client/structure.php?os=...  the structure XML of the folder (version from its "version"
 *                                      file, MD5 and size of each file, attributes from
 *                                      server/attributes.xml)
 *   POST /client/diff.php              a zip of the requested files (files[]=path&...&os=os)
 *   GET  /modules/NAME.zip             a module zip from the folder's modules/
 *
 * Every file of the folder is an own file of the structure, except modules/ (each zip there is a
 * module), server/ (key, certificate, attributes) and .cache.meta. stubs/make-content.sh builds
 * such a folder.
 *
 * Run: java -cp "target/launcher.jar:target/lib/*" stubs/UpdateServer.java --content DIR
 *          [--host localhost] [--port 8443] [--keystore DIR/server/server.p12] [--storepass changeit]
 *          [--incompatible MESSAGE [--installer-url URL]] [--disabled]
 */

import com.ca.client.archive.ArchiveBase;
import com.ca.client.archive.ZipArchiveReader;
import com.ca.client.model.store.ClientFile;
import com.ca.client.model.store.ClientModule;
import com.ca.client.model.store.ClientStructure;
import com.ca.client.model.store.Version2;
import com.ca.client.structure.xml.ClientStructureReader;
import com.ca.client.structure.xml.ClientStructureXml;
import com.ca.client.structure.xml.XmlDocuments;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {

    private static final List<String> NOT_OWN_FILES = List.of("modules", "server", ".cache.meta");

    private final Path content;
    private final String base;
    private final Map<String, String> options;

    UpdateServer(Path content, String base, Map<String, String> options) {
        this.content = content;
        this.base = base;
        this.options = options;
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            String name = args[i].substring(2);
            options.put(name, "--disabled".equals(args[i]) ? "true" : args[++i]);
        }
        Path content = Path.of(options.getOrDefault("content", "content")).toAbsolutePath();
        String host = options.getOrDefault("host", "localhost");
        int port = Integer.parseInt(options.getOrDefault("port", "8443"));
        UpdateServer server = new UpdateServer(content, "https://" + host + ":" + port, options);

        char[] password = options.getOrDefault("storepass", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance(content.resolve(options.getOrDefault("keystore", "server/server.p12")).toFile(), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(host, port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/client/structure.php", server::structure);
        https.createContext("/client/diff.php", server::diff);
        https.createContext("/modules/", server::module);
        https.start();
        System.out.println("Serving " + content + " at " + server.base);
    }

    /** The structure XML, or the incompatible headers, or 403 when disabled. */
    void structure(HttpExchange exchange) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        if (options.containsKey("disabled")) {
            send(exchange, 403, "Client access is disabled".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (options.containsKey("incompatible")) {
            exchange.getResponseHeaders().add("X-Client-Incompatible", options.get("incompatible"));
            if (options.containsKey("installer-url")) {
                exchange.getResponseHeaders().add("X-Client-Installer-Url", options.get("installer-url"));
            }
            send(exchange, 200, new byte[0]);
            return;
        }
        String query = exchange.getRequestURI().getQuery();
        String os = query != null && query.startsWith("os=") ? query.substring(3) : "linux64";
        try {
            ClientStructure structure = readStructure(os);
            ByteArrayOutputStream xml = new ByteArrayOutputStream();
            XmlDocuments.writeXml(document -> ClientStructureXml.writeClientStructure(structure, document), xml, true);
            exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            send(exchange, 200, xml.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A zip of the own files named in the form body, under their structure paths. */
    void diff(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        List<String> paths = new ArrayList<>();
        for (String pair : body.split("&")) {
            if (pair.startsWith("files[]=") || pair.startsWith("files%5B%5D=")) {
                paths.add(URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8).replace('\\', '/'));
            }
        }
        for (String path : paths) {
            Path file = content.resolve(path).normalize();
            if (!file.startsWith(content) || !Files.isRegularFile(file) || !isOwnFile(content.relativize(file))) {
                send(exchange, 404, ("No such file: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        exchange.getResponseHeaders().add("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, 0);
        try (ZipOutputStream zip = new ZipOutputStream(exchange.getResponseBody())) {
            for (String path : paths) {
                zip.putNextEntry(new ZipEntry(path));
                Files.copy(content.resolve(path), zip);
                zip.closeEntry();
            }
        }
    }

    /** A zip of modules/ as it is. */
    void module(HttpExchange exchange) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        String name = exchange.getRequestURI().getPath().substring("/modules/".length());
        Path file = content.resolve("modules").resolve(name);
        if (name.contains("/") || name.contains("\\") || !name.endsWith(".zip") || !Files.isRegularFile(file)) {
            send(exchange, 404, ("No such module: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", "application/zip");
        send(exchange, 200, Files.readAllBytes(file));
    }

    /**
     * Own files (sorted by path, so the same folder gives an equal structure every time) with the
     * attributes of server/attributes.xml, then one module per zip of modules/.
     */
    ClientStructure readStructure(String os) throws IOException {
        List<ClientFile> attributes = new ArrayList<>();
        Path attributesFile = content.resolve("server/attributes.xml");
        if (Files.exists(attributesFile)) {
            try (InputStream in = Files.newInputStream(attributesFile)) {
                attributes = new ClientStructureReader().readModule(in).getFiles();
            }
        }
        if ("win".equalsIgnoreCase(os)) {
            attributes = attributes.stream().map(f -> new ClientFile(f.getPath().replace('/', '\\'), f.getChecksum(), f.getAttributes()))
                    .collect(Collectors.toList());
        }
        FolderReader reader = new FolderReader(os);
        reader.setEntries(attributes);
        List<ClientFile> files = new ArrayList<>();
        for (Path file : list(content)) {
            Path relative = content.relativize(file);
            if (isOwnFile(relative)) {
                files.add(reader.read(relative.toString(), file));
            }
        }
        List<ClientModule> modules = new ArrayList<>();
        for (Path zip : list(content.resolve("modules"))) {
            if (zip.toString().endsWith(".zip")) {
                ZipArchiveReader zipReader = new ZipArchiveReader(os, false, 644);
                zipReader.setEntries(attributes);
                ClientModule module = zipReader.readArchive(zip.toString());
                modules.add(new ClientModule(module.getFiles(), List.of(base + "/modules/" + zip.getFileName())));
            }
        }
        Version2 version;
        try (Stream<String> lines = Files.lines(content.resolve("version"))) {
            version = Version2.parse(lines.findFirst().orElse(null));
        }
        return new ClientStructure(version, files, modules);
    }

    private static boolean isOwnFile(Path relative) {
        return !NOT_OWN_FILES.contains(relative.getName(0).toString());
    }

    private static List<Path> list(Path folder) throws IOException {
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        try (Stream<Path> walk = Files.walk(folder)) {
            return walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Reads a file of the folder the way the archive tools read theirs: MD5, size, attributes
     * (chmod 755 unless the os is "win", as CacheBuilder gives, so launcher.sh stays executable).
     */
    static class FolderReader extends ArchiveBase {

        FolderReader(String os) {
            super(os, false, 755);
        }

        ClientFile read(String path, Path file) throws IOException {
            String name = isWindows() ? path.replace('/', '\\') : path.replace('\\', '/');
            try (InputStream in = Files.newInputStream(file)) {
                return readEntry(name, in);
            }
        }
    }
}
