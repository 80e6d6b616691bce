/*
 * Wraps the Jersey client for the docstore web service, whose base URL comes from the Config key
 * "webservice.url". Each method builds a resource path, fills an API transfer object when there is
 * a body, and maps the XML reply to the matching Api class. Reads and queries reuse the service
 * built with the single instance; setDocument, addDocument and addDocumentFile each create a fresh
 * client.
 */
package com.zenridor.docstore.client;

import com.zenridor.Config;
import com.zenridor.docstore.client.gui.AttributesComponent;
import com.zenridor.docstore.common.api.ApiAttributeValue;
import com.zenridor.docstore.common.api.ApiAttributesQuery;
import com.zenridor.docstore.common.api.ApiAttributesResult;
import com.zenridor.docstore.common.api.ApiDocFile;
import com.zenridor.docstore.common.api.ApiDocumentChange;
import com.zenridor.docstore.common.api.ApiDocumentResp;
import com.zenridor.docstore.common.api.ApiResult;
import com.zenridor.docstore.common.api.ApiSearchQuery;
import com.zenridor.docstore.common.api.ApiSearchResult;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import java.util.ArrayList;

import javax.ws.rs.core.MediaType;

public class RestClient {

    /**
     * Built when the single instance is created, so Config must already hold the URL by the first
     * getInstance call.
     */
    WebResource service = getService();
    private static RestClient instance = null;

    
    private RestClient() {
    }

    /**
     * Creates the one shared instance lazily on first call.
     */
    public static RestClient getInstance() {
        if (instance == null) {
            instance = new RestClient();
        }
        return instance;
    }
    /**
     * Every request asks for an XML reply.
     */
    private static WebResource.Builder getBuilder(WebResource service) {

        return service.accept(MediaType.APPLICATION_XML);
    }

    private WebResource getService() {
        ClientConfig config = new DefaultClientConfig();
        Client client = Client.create(config);
        return client.resource(Config.get("webservice.url"));
    }

    /**
     * POSTs to docSearch; attrList must be non-null because convertAttrValToApi iterates it.
     */
    public ApiSearchResult search(String filter, ArrayList<AttributesComponent.AttrValue> attrList) {
        ApiSearchQuery rs = new ApiSearchQuery();
        WebResource serv = service.path("docSearch");
        rs.filter = filter;
        rs.attributes = convertAttrValToApi(attrList);
        return getBuilder(serv).post(ApiSearchResult.class, rs);
    }

    public ApiAttributesResult getAttributes(ArrayList<AttributesComponent.AttrValue> attrList, boolean used) {
        ApiAttributesQuery aq = new ApiAttributesQuery();
        WebResource serv = service.path("attributes");
        aq.selected = convertAttrValToApi(attrList);
        aq.used = used;
        return getBuilder(serv).post(ApiAttributesResult.class, aq);
    }

    public ApiDocumentResp getDocument(int docId) {
        WebResource serv = service.path("doc").path(String.valueOf(docId));
        return getBuilder(serv).get(ApiDocumentResp.class);
    }

    /**
     * GETs docFile/{docId}/{fileSeq}/{fileVersion}, e.g. docFile/7/2/3.
     */
    public ApiDocFile getDocumentFile(int docId, int fileSeq, int fileVersion) {
        WebResource serv = service.path("docFile").path(String.valueOf(docId)).path(String.valueOf(fileSeq)).path(String.valueOf(fileVersion));
        return getBuilder(serv).get(ApiDocFile.class);
    }

    /**
     * POSTs to doc/{docId}; with a null attrList the attributes field is left unset rather than
     * sent empty.
     */
    public ApiResult setDocument(int docId, String docName, ArrayList<AttributesComponent.AttrValue> attrList) {
        WebResource serv = getService().path("doc").path(String.valueOf(docId));
        ApiDocumentChange dc = new ApiDocumentChange();
        dc.name = docName;
        if (attrList != null) {
            dc.attributes = convertAttrValToApi(attrList);
        }
        return getBuilder(serv).post(ApiResult.class, dc);
    }

    /**
     * PUTs a new document together with its first file to doc.
     */
    public ApiResult addDocument(String docName, ArrayList<AttributesComponent.AttrValue> attrList, String fileName, byte[] fileContent) {
        WebResource serv = getService().path("doc");
        ApiDocumentChange dc = new ApiDocumentChange();
        dc.name = docName;
        dc.attributes = convertAttrValToApi(attrList);
        dc.fileName = fileName;
        dc.fileContent = fileContent;
        return getBuilder(serv).put(ApiResult.class, dc);
    }

    /**
     * PUTs to docFile/{docId}/{fileSeq} when fileSeq > 0, otherwise to docFile/{docId}; for
     * example docId 7 and fileSeq 0 give docFile/7.
     */
    public ApiResult addDocumentFile(int docId, int fileSeq, String fileName, byte[] fileContent) {
        WebResource serv = getService().path("docFile").path(String.valueOf(docId));
        ApiDocFile df = new ApiDocFile();
        if (fileSeq > 0) {
            serv = serv.path(String.valueOf(fileSeq));
        }
        df.fileName = fileName;
        df.fileContent = fileContent;
        return getBuilder(serv).put(ApiResult.class, df);
    }

    /**
     * Copies each pair in order; an empty list gives an empty list, and a null list throws a
     * NullPointerException.
     */
    private ArrayList<ApiAttributeValue> convertAttrValToApi(ArrayList<AttributesComponent.AttrValue> attrList) {
        ArrayList<ApiAttributeValue> apiList = new ArrayList<>();
        for (AttributesComponent.AttrValue a : attrList) {
            apiList.add(new ApiAttributeValue(a.attribute, a.value));
        }
        return apiList;
    }
}
