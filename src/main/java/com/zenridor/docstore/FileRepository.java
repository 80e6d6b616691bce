/*
 * Writes file contents below a repository root, spread over nested subdirectories derived from a
 * numeric ID. addFile returns the relative path it wrote, or null on an I/O error, and getRepoDir
 * lets readers join that path back to the root.
 */
package com.zenridor.docstore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Save/load file for external repository directory.
 * Any directory has max 100 subdirectories.
 *
 */

public class FileRepository {
    static int dirmax = 100;
    String repoDir;

    public FileRepository(String dir) {
        repoDir = dir;
    }

    /**
     * The ID divided by dirmax is split into base-dirmax digits, lowest first, each becoming a
     * "dN/" level, and the file is named by the full ID. For example, 1234 gives "d12/1234",
     * 345678 gives "d56/d34/345678", and IDs below 100 sit in the root.
     */
    protected static String getInternalPath(int id) {
        String fileout = "";
        int x = id;
        
        x /= dirmax;
        
        while (true) {
            int k = x % dirmax;
            x /= dirmax;
            
            if (x == 0 && k == 0) {
                fileout += id;
                return fileout;
            }
            
            fileout += "d" + k + "/";
        }
    }
    
    public String addFile(byte[] content, int fileid) {
        String intPath = getInternalPath(fileid);
        Path fout = Paths.get(repoDir, intPath);

        try {
            // Any missing directory levels are created first.
            Files.createDirectories(fout.getParent());
            try (FileOutputStream fos = new FileOutputStream(fout.toFile())) {
                fos.write(content);
            }
            return intPath;
        } catch (IOException ex) {
            Logger.getLogger(FileRepository.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return null;
    }

    public String getRepoDir() {
        return repoDir;
    }
}
