/*
 * Reads settings from docstore.properties, loading them lazily and caching them in a static field.
 * The copy on the classpath loads first. A file of the same name in the work dir, if one exists,
 * then overrides its keys. setWorkDir clears the cache, so the next get reloads using the new
 * folder.
 */
package com.zenridor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Settings: docstore.properties in the work dir over the defaults shipped in the jar.
 */

public class Config {
    private static final String fileName = "docstore.properties";
    private static String workDir;
    private static Properties properties;

    public static void setWorkDir(String dir) {
        workDir = dir;
        properties = null;
    }

    public static String getWorkDir() {
        return workDir;
    }

    public static String get(String key) {
        if (properties == null) {
            properties = load();
        }
        return properties.getProperty(key);
    }

    private static Properties load() {
        Properties p = new Properties();
        try (InputStream in = Config.class.getResourceAsStream("/" + fileName)) {
            p.load(in);
            // Properties.load adds to p, so a key found in the work-dir file replaces the
            // classpath value, and keys the file lacks keep their defaults.
            if (workDir != null && new File(workDir, fileName).exists()) {
                try (InputStream fin = new FileInputStream(new File(workDir, fileName))) {
                    p.load(fin);
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(Config.class.getName()).log(Level.SEVERE, null, ex);
        }
        return p;
    }
}
