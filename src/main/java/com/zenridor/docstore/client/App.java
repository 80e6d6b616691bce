/*
 * Sets the working directory in Config, then starts the Swing main window; the directory must be
 * set first because the document cache builds its paths from it.
 */
package com.zenridor.docstore.client;

import com.zenridor.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

public class App {
    public static void main(String[] args){
        config();
        com.zenridor.docstore.client.gui.MainFrame.start();
    }
    private static void config(){
        // A "workdir" system property wins. Otherwise the directory is ~/.docstore, created when
        // absent; a creation failure is only logged, so startup goes on.
        String workdir = System.getProperty("workdir");
        if ( workdir == null){
            workdir = System.getProperty("user.home")+"/.docstore";
            if ( new File( workdir ).exists() == false ){
                try {
                    Files.createDirectory(Paths.get(workdir));
                } catch (IOException ex) {
                    Logger.getLogger(App.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            
            }
        Config.setWorkDir(workdir);
    }
}
