/*
 * Carries out document operations through Hibernate and a FileRepository. Each public method opens
 * the current session, begins a transaction, and commits or rolls back before returning.
 * Documents, files and attributes are stored through the session, while file bytes go to the
 * repository under a path derived from the Docfile ID, so a flush must happen first to assign that
 * ID. Each instance loads user 1 in its constructor and records it as the adder of new documents
 * and files. Queries builds the HQL for search and attribute listing.
 */
package com.zenridor.docstore;

import com.zenridor.Config;
import com.zenridor.Crypto;
import com.zenridor.docstore.common.api.ApiAttributeValue;
import com.zenridor.docstore.common.api.ApiAttributesResult;
import com.zenridor.docstore.common.api.ApiDocFile;
import com.zenridor.docstore.common.api.ApiDocumentResp;
import com.zenridor.docstore.common.api.ApiSearchResult;
import com.zenridor.hibernate.Attribute;
import com.zenridor.hibernate.AttributeValue;
import com.zenridor.hibernate.Docfile;
import com.zenridor.hibernate.Document;
import com.zenridor.hibernate.User;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;

public class Dms {
    /**
     * sessionOpen reassigns this on every call, so each operation uses the session that is current
     * at that moment.
     */
    private Session session;
    /**
     * The repository root comes from the "file.repository" config key, read each time a Dms is
     * created.
     */
    private FileRepository fileRep = new FileRepository(Config.get("file.repository"));
    private User user;
    
    public Dms() {
        // This runs a transaction of its own, so just constructing a Dms touches the database.
        setUser();
    }
    
    private Transaction sessionOpen() {
        session = DbSession.getSession();
        return session.beginTransaction();
    }

    private void setUser() {
        Transaction tx = sessionOpen();
        // load may return an uninitialised proxy, which is fetched only when one of its properties
        // is read.
        user = (User)session.load(User.class, 1);
        tx.commit();
    }
    /**
     * Add new version of document file to repository
     * @param tx Current transaction
     * @param doc Document
     * @param fileSeq Sequence (index) of file or 0 if new file will be added.
     * @param filename
     * @param content
     * @return result
     */
    
    private boolean addDocFile(Transaction tx, Document doc, int fileSeq, String filename, byte[] content) {
        boolean ok = false;

        Docfile f = new Docfile(filename, content.length);
        f.setAddInfo(user);
        
        // fileSeq 0 appends a new file to the document. Any other value is passed to
        // Document.updateFile as the sequence to replace.
        if (fileSeq == 0) {
            doc.addFile(f);
        }
        else {
            doc.updateFile(fileSeq, f);
        }
        
        session.saveOrUpdate(doc);
        // The flush forces the insert, so f.getId() has a value before it is used to choose the
        // repository path.
        session.flush();
        
        // The path is derived from the Docfile ID; for example, ID 1234 is stored as d12/1234
        // under the repository root.
        String savepath = fileRep.addFile(content, f.getId());
        if (savepath == null) {
            // If the write fails, the whole transaction is rolled back, which discards the new
            // Docfile row and the document changes.
            tx.rollback();
        }
        else {
            // The path and MD5 are set after the flush, and the commit writes them in the same
            // transaction.
            f.setFilepath(savepath);
            f.setMd5(Crypto.md5(content));
            tx.commit();
            ok = true;
        }

        return ok;
    }
    
    /**
     * Create new document with file
     * @param filename
     * @param content
     * @return Document ID
     */

    public int addNewDocument(String filename, byte[] content) {
        Transaction tx = sessionOpen();
        Document doc = new Document();
        int docid = 0;
        
        doc.setAddInfo(user);
        // The default name is the filename with dots turned into spaces, upper-cased; for example,
        // "report.pdf" becomes "REPORT PDF".
        doc.setName(filename.replace(".", " ").toUpperCase());
        
        // docid stays 0 when the file could not be stored, because addDocFile has already rolled
        // back.
        if (addDocFile(tx, doc, 0, filename, content)) {
            docid = doc.getId();
        }

        return docid;
    }
    
    /**
     * Add new version of document file
     * @param docid Document ID
     * @param seq Sequence (index) of file or 0 if new file will be added.
     * @param filename
     * @param content
     * @return result
     */
    
    public boolean setDocumentFile(int docid, int seq, String filename, byte[] content) {
        boolean ok = false;
        Transaction tx = sessionOpen();
        try {
            // load does not query the database at once. An unknown docid throws when the proxy is
            // first used, and the catch below rolls back and rethrows.
            Document doc = (Document)session.load(Document.class, docid);
            doc.updateModDate();
        
            // addDocFile commits or rolls back the transaction itself, so nothing else is closed
            // here on the normal path.
            if (addDocFile(tx, doc, seq, filename, content)) {
                ok = true;
            }
        }
        catch (RuntimeException ex) {
            // Rolling back before rethrowing keeps the transaction from staying open on the
            // current session.
            tx.rollback();
            throw ex;
        }

        return ok;
    }

    /**
     * docid 0 creates a new document; any other value is fetched with get, which gives null for an
     * unknown ID. The method returns the saved ID, or 0 on failure.
     */
    public int setDocument(int docid, String name, List<ApiAttributeValue> attr, Boolean active) {
        Transaction tx = sessionOpen();
        try {
            boolean commit;
            Document doc;

            if (docid == 0) {
                doc = new Document();
                doc.setAddInfo(user);
            }
            else {
                doc = (Document)session.get(Document.class, docid);
            }
        
            // A missing document, or an unknown attribute name reported by setDocParams, leads to
            // a rollback and a return of 0, which callers treat as failure.
            if (doc == null) {
                System.err.println("Incorrect Document, id = " + docid);
                commit = false;
            }
            else {
                commit = setDocParams(doc, name, active, attr);
            }
        
            if (commit) {
                session.save(doc);
                // The flush assigns the ID of a new document before it is read and returned.
                session.flush();
                docid = doc.getId();
                tx.commit();
            }
            else {
                tx.rollback();
                docid = 0;
            }
        }
        catch (RuntimeException ex) {
            tx.rollback();
            throw ex;
        }
        
        return docid;
    }
    
    public ApiDocFile getDocumentFile(int docid, int fileSeq, int fileVersion) {
        ApiDocFile adf = new ApiDocFile();
        
        Transaction tx = sessionOpen();
        try {
            Document doc = (Document)session.load(Document.class, docid);
            // getFiles() is a map keyed by sequence, so an absent sequence gives null here. The
            // next call then throws, and the outer catch rolls back.
            Docfile df = doc.getFiles().get(fileSeq);
            df = df.getFromHistory(fileVersion);
            // Stored file paths are relative to the repository root, so the two are joined here.
            Path path = Paths.get(fileRep.getRepoDir(), df.getFilepath());

            try {
                adf.fileContent = Files.readAllBytes(path);
                adf.fileName = df.getFilename();
            }
            catch (IOException ex) {
                // A read failure returns null instead of a file, but the transaction is still
                // committed.
                adf = null;
                Logger.getLogger(Dms.class.getName()).log(Level.SEVERE, null, ex);
            }

            tx.commit();
        }
        catch (RuntimeException ex) {
            tx.rollback();
            throw ex;
        }
        return adf;
    }

    public ApiSearchResult searchDocument(String filter, ArrayList<ApiAttributeValue> attr) {
        ApiSearchResult result = new ApiSearchResult();
        Transaction tx = sessionOpen();
        
        try {
            // At most 50 documents are returned. The query selects DISTINCT d, so each row is a
            // Document entity, and the cast below holds despite the Object[] element type.
            List<Object[]> list = new Queries(this.session).getSearchDocumentQuery(filter, attr).setMaxResults(50).list();

            for (Object row : list) { 
                ApiSearchResult.Row r = new ApiSearchResult.Row();
                Document d = (Document)row;
            
                r.docId = d.getId();
                r.docName = d.getName();
                r.docModDate = d.getModDate();
                r.filesCount = d.getFilesCount();
                result.add(r);
            }
        
            tx.commit();
        }
        catch (RuntimeException ex) {
            tx.rollback();
            throw ex;
        }
        return result;
    }

    public ApiDocumentResp getDocument(int docId) {
        ApiDocumentResp rd = null;
        Transaction tx = sessionOpen();
        
        // get returns null for an unknown ID, and the response is then null.
        Document doc = (Document)session.get(Document.class, docId);
        
        if (doc != null) {
            rd = new ApiDocumentResp();
            rd.id = doc.getId();
            rd.active = doc.isActive();
            rd.addDate = doc.getAddDate();
            rd.modDate = doc.getModDate();
            // Associated users and files are read before the commit below, while the session is
            // still open.
            rd.addUser = doc.getAddUser().getLogin();
            rd.name = doc.getName();
            
            for (Map.Entry<Integer, Docfile> e : doc.getFiles().entrySet()) {
                ApiDocumentResp.File f = new ApiDocumentResp.File();
                Docfile df = e.getValue();
                
                f.active = df.isActive();
                f.addDate = df.getAddDate();
                f.addUser = df.getAddUser().getLogin();
                f.filename = df.getFilename();
                f.version = df.getVersion();
                f.seq = df.getSeq();
                rd.files.add(f);
            }

            for (AttributeValue av : doc.getAttributes()) {
                rd.attributes.add(new ApiAttributeValue(av.getAttributeName(), av.getValue()));
            }
            
        }
        
        tx.commit();
        return rd;
    }

    /**
     * Set/Update document data
     * @param doc Document
     * @param name
     * @param active
     * @param attr
     * @return result
     */
    
    private boolean setDocParams(Document doc, String name, Boolean active, List<ApiAttributeValue> attr) {
        // A null name, active flag or attribute list leaves that field unchanged. A non-null list
        // replaces every attribute.
        boolean commit = true;
        
        doc.updateModDate();
        
        if (name != null) {
            doc.setName(name);
        }
        
        if (active != null) {
            doc.setActive(active);
        }
        
            if (attr != null) {
            // The attributes are cleared first, so an empty list removes all of them.
            doc.clearAttributes();

            for (ApiAttributeValue a : attr) {
                // Attributes are looked up by their natural ID, the name, and an unknown name
                // gives null.
                Attribute hattr = (Attribute)session.bySimpleNaturalId(Attribute.class).load(a.attrName);

                if (hattr == null) {
                    System.err.println("Incorrect Attribute, name = " + a.attrName);
                    commit = false;
                    // The loop stops at the first unknown name. Attributes already added stay on
                    // the document, but setDocument then rolls back.
                    break;
                }
                else {
                    doc.addAttribute(hattr, a.attrValue);
                }
            }
        }

        return commit;
    }

    public ApiAttributesResult getAttributes(ArrayList<ApiAttributeValue> attr, boolean used) {
        ApiAttributesResult ar = new ApiAttributesResult();
        List<Object[]> list;
        Transaction tx = sessionOpen();
        
        // When used is true, this lists the attributes found on active documents that match the
        // given filters, capped at 50. When it is false, it lists every attribute, ordered by
        // name.
        if (used) {
            list = new Queries(this.session).getSearchAttributesQuery(attr).setMaxResults(50).list();
        }
        else {
            list = session.createCriteria(Attribute.class).addOrder(Order.asc("name")).list();
        }
        
        for (Object row : list) { 
            ar.attributes.add(((Attribute)row).getName());
        }

        tx.commit();
        return ar;
    }
}
