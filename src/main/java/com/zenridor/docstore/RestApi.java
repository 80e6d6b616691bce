package com.zenridor.docstore;

import com.zenridor.docstore.common.api.ApiAttributesQuery;
import com.zenridor.docstore.common.api.ApiAttributesResult;
import com.zenridor.docstore.common.api.ApiDocFile;
import com.zenridor.docstore.common.api.ApiDocumentChange;
import com.zenridor.docstore.common.api.ApiDocumentResp;
import com.zenridor.docstore.common.api.ApiResult;
import com.zenridor.docstore.common.api.ApiSearchQuery;
import com.zenridor.docstore.common.api.ApiSearchResult;

import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

/**
 * XML is the default for every method that does not declare its own media type.
 */
@Produces("application/xml")
@Consumes("application/xml")
@Path("/")
public class RestApi {

/**
 * Info about service.
 * @return information.
 */

    @GET
    @Path("/info")
    @Produces({"text/plain"})
    public String info() {
        String str = "Works.\nAvailable methods:\n";
        
        // getMethods returns methods in no fixed order, so the listed order can vary.
        for (Method m : this.getClass().getMethods()) {
            Path p = m.getAnnotation(Path.class);
            
            if (p != null) {
                str += " - " + p.value() +  "\n";
            }
        }
        
        return str;
    }
    
/**
 * Search documents using text filter and optional list of Attributes.
 * Maximum result 50 rows.
 * @param rs
 * @return List of documents
 */
    @POST
    @Path("/docSearch")
    public ApiSearchResult search(ApiSearchQuery rs) {
        // Each request builds its own Dms and session.
        Dms dms = new Dms();
        return dms.searchDocument(rs.filter, rs.attributes);
    }
    
/**
 * Get document file by document ID and file sequence.
 * 
 * @param docId Document ID
 * @param fileSeq Sequence of file (see Document view)
 * @param fileVersion Version of file (historical versions)
 * @return Document file to download
 */
    @GET
    @Path("/docFile/{docId: [0-9]+}/{fileSeq: [0-9]+}/{fileVersion: [0-9]+}")
    public ApiDocFile getFile(@PathParam("docId") int docId,
            @PathParam("fileSeq") int fileSeq, @PathParam("fileVersion") int fileVersion) {
        Dms dms = new Dms();
        // A null result, meaning the stored file could not be read, gives a response without a
        // body.
        return dms.getDocumentFile(docId, fileSeq, fileVersion);
    }
    
/**
 * Add new document file.
 * @param docId Document
 * @param fileSeq New Document file (not exist in "files" list)
 * @param df
 * @return result
 */
    
    
    @PUT
    @Path("/docFile/{docId: [0-9]+}")
    public ApiResult addFile(@PathParam("docId") int docId,
            @PathParam("fileSeq") int fileSeq, ApiDocFile df) {
        Dms dms = new Dms();
        
        boolean ok = dms.setDocumentFile(docId, fileSeq, df.fileName, df.fileContent);
        
        return new ApiResult(ok);
    }
/**
 * Update of document file. New version will be added.
 * Old versions can still be used.
 * Corret file's sequence is required.
 * @param docId Document id
 * @param fileSeq Sequence of file (see Document view)
 * @param df
 * @return result
 */
    
    @PUT
    @Path("/docFile/{docId: [0-9]+}/{fileSeq: [0-9]+}")
    public ApiResult updateFile(@PathParam("docId") int docId,
            @PathParam("fileSeq") int fileSeq, ApiDocFile df) {
        // Shares addFile's logic. A non-zero fileSeq adds a version to that file, while 0 adds a
        // new file.
        return addFile(docId, fileSeq, df);
    }

/**
 * Get document by ID
 * @param docId document id
 * @return Document detailed info
 */
    @GET
    @Path("/doc/{docId: [0-9]+}")
    public ApiDocumentResp getDocument(@PathParam("docId") int docId) {
        Dms dms = new Dms();
        return dms.getDocument(docId);
    }
    
/**
 * Update document data (name, attributes)
 * @param docId document ID
 * @param dc
 * @return result
 */
    
    @POST
    @Path("/doc/{docId: [0-9]+}")
    public ApiResult setDocument(@PathParam("docId") int docId, ApiDocumentChange dc) {
        Dms dms = new Dms();
        
        // Passing null for active leaves the active flag unchanged. Success means a non-zero id
        // came back.
        return new ApiResult (dms.setDocument(docId, dc.name, dc.attributes, null) != 0);
    }
/**
 * Create new Document
 * @param dc
 * @return result
 */
    
    @PUT
    @Path("/doc")
    public ApiResult addDocument(ApiDocumentChange dc) {
        Dms dms = new Dms();
        boolean ok = false;
        
        // The document is committed before its file is added. If storing the file fails, the
        // document stays and the result is false.
        int docid = dms.setDocument(0, dc.name, dc.attributes, null);
        
        if (docid > 0) {
            if (dms.setDocumentFile(docid, 0, dc.fileName, dc.fileContent)) {
                ok = true;
            }
        }
        
        return new ApiResult(ok);
    }
    
/**
 * Get list of Attributes.
 * If used option is true:
 * Return only Attributes used with selected Attributes values.
 * Repeat option "selected" to select more than one Attribute.
 * @param aq
 * @return List of selected Attributes
 */

    @POST
    @Path("/attributes")
    public ApiAttributesResult getAttributes(ApiAttributesQuery aq) {
        Dms dms = new Dms();
        // The cast requires selected to be an ArrayList at runtime.
        return dms.getAttributes((ArrayList) aq.selected, aq.used);
    }

}
