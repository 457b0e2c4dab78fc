/*
 * Builds a catalog from every file under a source directory and writes it twice: into .cache.meta
 * inside that directory, and as a manifest to standard output. addFiles walks the tree
 * recursively, opens each file through the FileSystemInstallationConnector and turns it into a
 * ClientFile with ArchiveBase.readEntry. Because of this, setEntries must run before buildCatalog
 * if config attributes are to be merged. The catalog carries the version that the connector
 * reports as installed.
 */
package com.ca.client.archive;

import com.ca.client.cache2.CacheEntry;
import com.ca.client.cache2.DigestFactory;
import com.ca.client.cache2.FileSystemInstallationConnector;
import com.ca.client.update.sync.Md5DigestFactory;
import com.ca.client.model.store.ClientStructure;
import com.ca.client.model.store.ClientStructureBuilder;
import com.ca.client.structure.xml.ClientStructureReader;
import com.ca.client.structure.xml.StructureException;
import com.ca.client.structure.xml.XmlDocuments;
import com.ca.client.proxy.pac.SystemCalendarProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public class CacheBuilder extends ArchiveBase {

    private final File sourceDir;
    private final Path sourcePath;
    private final FileSystemInstallationConnector contentSource;
    /**
     * Instance initializers run after the super call and before the constructor body, so hasher is
     * already set when the constructor passes it to the connector.
     */
    private DigestFactory hasher = new Md5DigestFactory();

    /**
     * Application entry point to build cache Meta files and manifests
     *
     * @param args parameters: <br/>
     *             -Path to existing folder with cache content
     *             -Target system posix/win - based
     *             -[config] path to the file with entries
     */
    public static void main(String[] args) throws StructureException, IOException {
        File input = new File(args[0]);
        String target = args[1];

        String configPath = null;

        // Arguments from index 2 on are scanned only for config=; any other argument is ignored,
        // and a later config= overrides an earlier one.
        for (int i = 2; i < args.length; i++){
            String arg = args[i];
            if (arg.startsWith("config=")){
                configPath = arg.substring("config=".length());
            }
        }

        CacheBuilder builder = new CacheBuilder(input, target);

        // A blank config path is skipped, which leaves the entry map empty, so files get only the
        // default restart and chmod attributes.
        if (configPath != null && configPath.trim().length() > 0){
            ClientStructureReader entryReader = new ClientStructureReader();
            try (InputStream entryStream = new FileInputStream(configPath.trim())) {
                builder.setEntries(entryReader.readModule(entryStream).getFiles());
            }
        }

        ClientStructure manifestStructure = builder.buildCatalog();

        CacheEntry meta = new CacheEntry(
                manifestStructure,
                new Date(),
                ""
        );

        // The meta file is written into the scanned folder, and addFiles skips .cache.meta, so a
        // rerun does not hash the previous output.
        try (OutputStream metaStream = new FileOutputStream(new File(input, ".cache.meta"))) {
            builder.writeMeta(meta, metaStream);
        }

        builder.writeCatalog(manifestStructure, System.out);
    }

    public CacheBuilder(File sourceDir, String target){
        // Files are always marked restart. chmod is 775 when the target is mac in any letter case
        // and 755 otherwise; readEntry ignores it for win.
        super(target, true, "mac".equalsIgnoreCase(target) ? 775 : 755);
        this.sourceDir = sourceDir;
        this.sourcePath = Paths.get(sourceDir.toURI());
        this.contentSource = FileSystemInstallationConnector.initialize(
                sourceDir,
                hasher,
                new SystemCalendarProvider(),
                false
        );
    }

    public ClientStructure buildCatalog() throws IOException {
        ClientStructureBuilder manifestBuilder = new ClientStructureBuilder(contentSource.getInstalledVersion());
        addFiles(manifestBuilder, sourceDir);
        return manifestBuilder.build();
    }

    public void writeCatalog(ClientStructure structure, OutputStream target){
        try {
            XmlDocuments.writeXml(new ManifestWriter(this, structure), target);
        } catch (ParserConfigurationException | TransformerException e){
            throw new RuntimeException(e);
        }
    }

    public void writeMeta(CacheEntry meta, OutputStream target){
        try {
            XmlDocuments.writeXml(new MetaWriter(this, meta), target);
        } catch (ParserConfigurationException | TransformerException e){
            throw new RuntimeException(e);
        }
    }


    private void addFiles(ClientStructureBuilder collector, File currentFolder) throws IOException {
        for (File entry : currentFolder.listFiles()){
            if (entry.isDirectory()){
                addFiles(collector, entry);
            } else {
                Path entryPath = Paths.get(entry.toURI());
                String entryId = sourcePath.relativize(entryPath).toString();
                // The relativized id uses the host separator and is rewritten to the target's
                // separator, e.g. sub/a.jar becomes sub\a.jar for win.
                if (isWindows()){
                    entryId = entryId.replace('/', '\\');
                } else {
                    // The Java literal is a regex matching one backslash, so sub\a.jar becomes
                    // sub/a.jar for non-windows targets.
                    entryId = entryId.replaceAll("\\\\", "/");
                }
                if (!".cache.meta".equalsIgnoreCase(entryId)) {
                    InputStream stream = null;
                    // The finally block closes the stream even when hashing throws, so no handle
                    // is left open before the IOException propagates.
                    try {
                        stream = contentSource.openResource(entryId);
                        collector.addFile(readEntry(entryId, stream));
                    } finally {
                        if (stream != null) {
                            stream.close();
                        }
                    }
                }
            }
        }
    }
}
