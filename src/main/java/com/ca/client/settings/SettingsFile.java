package com.ca.client.settings;

import com.ca.client.cache2.FileSystemInstallationConnector;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsFile {
    private static final Logger LOG = LoggerFactory.getLogger(SettingsFile.class);
    private static final String FILE_NAME = "settings.properties";

    /**
     * Load saved settings
     */
    public static Properties loadSettings() {
        return loadOrCreateSettings(false);
    }

    /**
     * Loads settings from the settings file. If the file does not exist and createIfNotExists = true
     * an empty file will be created and empty properties object returned.
     * Allows to create settings file on first run.
     *
     * @param createIfNotExists
     */
    public static Properties loadOrCreateSettings(boolean createIfNotExists) {

        // Stays null when the file cannot be created or read, so callers of both load methods must
        // handle null.
        Properties prop = null;
        File settings = new File(FileSystemInstallationConnector.getClientRoot(), FILE_NAME);
        try {
            if (createIfNotExists && !settings.exists()) {
                // An existing file is read as it is. A missing parent directory makes this throw
                // an IOException, which is logged below.
                settings.createNewFile();
            }

            // FileReader uses the platform default charset, whereas Properties.load(InputStream)
            // would assume ISO 8859-1.
            try (Reader reader = new FileReader(settings)) {
                prop = new Properties();
                prop.load(reader);
            }

        } catch (IOException e) {
            LOG.error("Failed to parse " + FILE_NAME, e);
        }
        return prop;
    }

    /**
     * Stores provided {@code Properties} object to the settings file.
     *
     * @param properties
     */
    public static void storeSettings(Properties properties) {
        File settings = new File(FileSystemInstallationConnector.getClientRoot(), FILE_NAME);
        try {
            // Overwrites the whole file, so any key not in properties is lost.
            try (Writer writer = new FileWriter(settings)) {
                properties.store(writer, null);
            }
        } catch (IOException e) {
            LOG.error("Failed to store settings to " + FILE_NAME, e);
        }
    }
}
