package org.esa.beam.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Stand-in for the host's property map: string-valued preferences, loaded from and stored to a
 * properties file.
 */
public class PropertyMap {

    private final Properties properties = new Properties();

    /** The value of key, or null when it is not set. */
    public String getPropertyString(String key) {
        return properties.getProperty(key);
    }

    /** The value of key, or defaultValue when it is not set. */
    public String getPropertyString(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public void setPropertyString(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
    }

    /** Reads the entries of file, when it exists. */
    public void load(File file) throws IOException {
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        }
    }

    /** Writes all entries to file, creating its folder. */
    public void store(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }
    }
}
