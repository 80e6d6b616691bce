/*
 * Keeps local copies of one document's files. Each file version is downloaded from the REST
 * service once into its own directory under the working directory, then opened in the desktop's
 * default application, read-only from the cache area or editable from a separate work area. An
 * info file beside each directory marks a version as downloaded and records its file name and MD5,
 * which a WorkMonitor later compares to detect edits. commitFile uploads the work copy and then
 * deletes it.
 */
package com.zenridor.docstore.client;

import com.zenridor.Config;
import com.zenridor.Crypto;
import com.zenridor.docstore.client.gui.AttributesComponent;
import com.zenridor.docstore.client.gui.NewDocumentDialog;
import com.zenridor.docstore.common.api.ApiDocFile;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Document {

    private final int docId;

    /**
     * One cached file version. For dir "cache", docId 7, fileSeq 2 and fileVersion 3 it uses the
     * directory <workdir>/cache/7.2.3 and the info file <workdir>/cache/7.2.3.info, whose first
     * line is the file name and second the MD5.
     */
    private class CacheInfo {

        public String md5;
        public File file;
        public Path infoDir;
        public File infoFile;

        /**
         * The directory is created at once, even if nothing is downloaded later; file and md5 stay
         * null unless an info file exists or writeFile runs.
         */
        public CacheInfo(String dir, int docId, int fileSeq, int fileVersion) {
            infoDir = Paths.get(Config.getWorkDir(), dir, String.format("%d.%d.%d", docId, fileSeq, fileVersion));
            infoFile = new File( infoDir.toString() + ".info");
            try {
                Files.createDirectories(infoDir);
            } catch (IOException ex) {
                Logger.getLogger(Document.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (exists()) {
                readFileInfo();
            }
        }

        public final boolean exists() {
            return infoFile.exists();
        }

        /**
         * After normalizing, a name such as "../x" or "." that lands outside infoDir or on infoDir
         * itself is rejected with an IOException; stored and server-supplied names both pass
         * through here.
         */
        private File resolveInDir(String fileName) throws IOException {
            Path base = infoDir.normalize();
            Path target = base.resolve(fileName).normalize();
            if (!target.startsWith(base) || target.equals(base)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            return target.toFile();
        }

        /**
         * On a rejected name nothing is written, so exists() stays false. The info file is written
         * before the content.
         */
        private void writeFile(String fileName, byte[] content) {
            try {
                file = resolveInDir(fileName);
            } catch (IOException ex) {
                Logger.getLogger(Document.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }
            md5 = Crypto.md5(content);
            writeFileInfo();
            try {
                Files.write(file.toPath(), content);
            } catch (IOException ex) {
                Logger.getLogger(Document.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        private void writeFileInfo() {
            try {
                PrintWriter out = new PrintWriter(new FileWriter(infoFile));
                out.printf("%s\n%s\n", file.getName(), md5);
                out.close();
            } catch (IOException ex) {
                Logger.getLogger(Document.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        private void readFileInfo() {
            BufferedReader in;
            try {
                in = new BufferedReader(new FileReader(infoFile));
                file = resolveInDir(in.readLine());
                md5 = in.readLine();
                in.close();
            } catch (FileNotFoundException ex) {
                Logger.getLogger(Document.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(Document.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        /**
         * Deletes the files directly inside the directory, then the directory and the info file,
         * so the next CacheInfo for this version downloads again.
         */
        public void clear() {
            File[] files = infoDir.toFile().listFiles();
            for (File f : files) {
                f.delete();
            }
            infoDir.toFile().delete();
            infoFile.delete();

        }
    }
    
    private final String dirCache = "cache";
    private final String dirWork = "work";

    public Document(int docId) {
        this.docId = docId;
    }

    public boolean openFile(int fileSeq, int fileVersion) {
        boolean ok;
        ok = false;
        CacheInfo ci = cacheFile(fileSeq, fileVersion, dirCache);
        if (ci.exists()) {
            // The cache copy is opened read-only; editing goes through workOnFile, which uses the
            // work area.
            ci.file.setReadOnly(); 
            ok = openInEditor(ci.file);
        }
        return ok;
    }

    /**
     * Returns null when no work copy could be stored or the editor could not be launched;
     * otherwise a monitor seeded with the MD5 recorded at download, which still needs a table
     * before it runs.
     */
    public WorkMonitor workOnFile(int fileSeq, int fileVersion) {
        WorkMonitor wm = null;
        CacheInfo ci = cacheFile(fileSeq, fileVersion, dirWork);
        if ( ci.exists() && openInEditor(ci.file)){
            wm = new WorkMonitor();
            wm.setFile(ci.file);
            wm.setMd5(ci.md5);
        }
        return wm;
    }

    public void clearWorkCache(int fileSeq, int fileVersion) {
        CacheInfo ci = new CacheInfo( dirWork, docId, fileSeq, fileVersion);
        ci.clear();
    }

    /**
     * Only the info file is checked, so an existing copy is reused as is, including local edits in
     * the work area; the server is asked only when the info file is missing.
     */
    private CacheInfo cacheFile(int fileSeq, int fileVersion, String dir) {
        CacheInfo ci = new CacheInfo( dir, docId,fileSeq,fileVersion );
        if ( ci.exists() == false ){
            ApiDocFile df = RestClient.getInstance().getDocumentFile(docId, fileSeq, fileVersion);
            ci.writeFile(df.fileName, df.fileContent);
        }
        return ci;
    }

    public boolean downloadFile(int fileSeq, int fileVersion, File dest) {
        ApiDocFile df = RestClient.getInstance().getDocumentFile(docId, fileSeq, fileVersion);
        try {
            Files.write(dest.toPath(), df.fileContent);
            return true;
        } catch (IOException ex) {
            Logger.getLogger(Document.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }
    public static void add(String docName, ArrayList<AttributesComponent.AttrValue> attrList, java.nio.file.Path file){
        byte[] content=null;
        try {
            content = Files.readAllBytes(file);
        } catch (IOException ex) {
            Logger.getLogger(NewDocumentDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
        if ( content != null ){
            RestClient.getInstance().addDocument(docName, attrList, file.getFileName().toString(), content);
        }
    }
    /**
     * Downloads a work copy first if none exists, then uploads it under the same fileSeq; the work
     * copy is deleted only when the server reports ok, so a failed commit keeps the edits.
     */
    public boolean commitFile(int fileSeq, int fileVersion) {
        CacheInfo ci = cacheFile(fileSeq, fileVersion, dirWork);
        boolean ok = addFile( ci.file.toPath(), fileSeq );
        if (ok) {
            clearWorkCache(fileSeq, fileVersion);
        }
        return ok;
    }
    
    /** Uploads the file content to the document.
     * @param file - file with path name
     * @param fileSeq - file sequential number, sent only when greater than 0
     * @return true when the file was read and the server took it
     */
    public boolean addFile( Path file, int fileSeq ){
        boolean ok = false;
        byte[] content=null;
        try {
            content = Files.readAllBytes(file);
        } catch (IOException ex) {
            Logger.getLogger(NewDocumentDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
        if ( content != null ){
            // A fileSeq of 0 or less leaves the sequence out of the request path.
            ok = RestClient.getInstance().addDocumentFile(docId, fileSeq, file.getFileName().toString(), content).ok;
        }
        return ok;
    }
    /**
     * An IOException from the launch is printed and reported as false.
     */
    private boolean openInEditor(File file) {
        boolean ok;
        ok = true;
        try {
            Desktop.getDesktop().open(file);
        } catch (IOException ex) {
            System.out.println(ex);
            ok = false;
        }
        return ok;
    }
}
