/*
 * Starts the program: picks a working directory, hands it to Config, then starts the REST server.
 * The order matters because RestServer reads its port from Config.
 */
package com.zenridor.docstore;

import com.zenridor.Config;

import java.io.File;
import java.net.URI;

public class App {
/**
 * Start RestServer
 */
    public static void main(String[] args) {
        config();
        new RestServer().start();
    }
    
    private static String getWorkDir() {
        // The directory holding the running jar or class folder is the fallback when no "workdir"
        // system property is given.
        String jarPath = new File(URI.create(App.class.getProtectionDomain().getCodeSource().getLocation().toString())).getPath();
        return new File(jarPath).getParent();
    }

    private static void config() {
        String workdir = System.getProperty("workdir");

        System.setProperty("org.jboss.logging.provider", "log4j");
        
        if (workdir == null) {
            workdir = getWorkDir();
        }
        
        Config.setWorkDir(workdir);
    }
    
}
