package com.zenridor.docstore.common.api;

import java.util.List;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * New document or change of a document; attributes left null are kept.
 */
@XmlRootElement
public class ApiDocumentChange {
    public String name;
    /**
     * The wrapper separates empty from null: an empty list clears the attributes, a null list
     * keeps them.
     */
    @XmlElementWrapper
    public List<ApiAttributeValue> attributes;
    public String fileName;
    public byte[] fileContent;
}
