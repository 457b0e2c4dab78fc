package com.ca.client.archive;

import com.ca.client.model.store.ClientFile;
import com.ca.client.model.store.ClientModule;
import com.ca.client.structure.xml.ClientStructureReader;
import com.ca.client.structure.xml.StructureException;
import com.ca.client.structure.xml.XmlDocuments;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to read Zip archives into module descriptions.
 * Based on ArchiveBase class
 */
public class ZipArchiveReader extends ArchiveBase {

    private static final transient Logger log = LoggerFactory.getLogger(ZipArchiveReader.class);

    /**
     * Application entry point for the Zip reader
     * @param args Application arguments. Must include:<br/>
     *             - input: absolute path to installation package
     *             - target_path: absolute path to a file in which the module information is to be written
     *             - target_platform: must be equal [win/posix]
     */
    public static void main(String[] args) throws StructureException, IOException, ParserConfigurationException, TransformerException {
        // The first three arguments are positional and required in the order input, output,
        // target. Fewer arguments fail here.
        String input = args[0];
        String output = args[1];
        String target = args[2];
        String configPath = null;
        boolean restart = false;
        // Used unless "chmod=" overrides it. Integer.parseInt reads the value as decimal, so
        // "chmod=0644" gives 644.
        int chmod = 664;

        // Each option is checked on its own. Unknown arguments are ignored, later repeats win, and
        // any restart value other than "true" (any case) gives false.
        for (int i = 3; i < args.length; i++){
            String arg = args[i];
            if (arg.startsWith("restart=")){
                restart = Boolean.parseBoolean(arg.substring("restart=".length()));
            }
            if (arg.startsWith("config=")){
                configPath = arg.substring("config=".length());
            }
            if (arg.startsWith("chmod=")){
                chmod = Integer.parseInt(arg.substring("chmod=".length()));
            }
        }

        ZipArchiveReader reader = new ZipArchiveReader(target, restart, chmod);

        if (configPath != null && configPath.trim().length() > 0){
            ClientStructureReader entryReader = new ClientStructureReader();
            // Config entries must be loaded before readArchive, because readEntry looks up
            // overrides while it reads.
            try (InputStream entryStream = new FileInputStream(configPath.trim())) {
                reader.load(entryReader.readModule(entryStream));
            }
        }

        ClientModule module = reader.readArchive(input);

        FileOutputStream outputStream = new FileOutputStream(output);
        XmlDocuments.writeXml(new ArchiveElementWriter(module), outputStream, true);
        outputStream.close();
    }

    /**
     * @param target target [win/posix] string
     * @param restart whether the files are marked with the restart attribute
     * @param chmod permission value set for non-windows targets
     */
    public ZipArchiveReader(String target, boolean restart, int chmod){
        super(target, restart, chmod);
    }


    /**
     * Load module information
     * @param module {@link ClientModule} object with information about module
     */
    public void load(ClientModule module){
        setEntries(module.getFiles());
    }

    /**
     * Reads the Zip installation package.
     * URL is unknown, so placeholder "__URL_PLACEHOLDER__" is put to the
     * sources list of {@link ClientModule} object
     *
     * @param zipPath absolute path to the Zip installation package archive
     * @return Instance of {@link ClientModule} initialised according given parameters. For the reader mode source module URL put placeholder
     */
    @SneakyThrows
    public ClientModule readArchive(String zipPath){
        ZipInputStream zipStream = null;
        try {
            zipStream = new ZipInputStream(new FileInputStream(zipPath));
            List<String> urls = new ArrayList<>(1);
            urls.add("__URL_PLACEHOLDER__");
            return new ClientModule(
                    readEntries(zipStream),
                    urls
            );
        } finally {
            // A close failure is logged, not thrown, so it cannot replace the returned module or
            // an exception already in flight.
            if (zipStream != null){
                try {
                    zipStream.close();
                } catch (IOException e){
                    log.warn("Error closing zip stream", e);
                }
            }
        }
    }

    /**
     * SneakyThrows lets the IOException from getNextEntry or readEntry escape without a throws
     * clause.
     */
    @SneakyThrows
    private List<ClientFile> readEntries(ZipInputStream zipStream) {
        List<ClientFile> result = new ArrayList<>();
        ZipEntry entry;

        // Directory entries produce no ClientFile, so folders appear only through the paths of the
        // files inside them.
        while ((entry = zipStream.getNextEntry()) != null){
            String entryName = entry.getName();
            if (entry.isDirectory()){
                log.trace("Skipped folder " + entryName);
                continue;
            }

            // Names are converted to the target separator, and readEntry looks up config overrides
            // by this converted name. For example, "bin/run.sh" becomes "bin\run.sh" for "win".
            if (isWindows()){
                entryName = entryName.replace('/', '\\');
            } else {
                entryName = entryName.replace('\\', '/');
            }
            log.trace("Processing file " + entryName);
            // readEntry reads only up to the end of the current zip entry, so the zip stream stays
            // open for the next getNextEntry.
            result.add(readEntry(entryName, zipStream));
        }
        return result;
    }
}
