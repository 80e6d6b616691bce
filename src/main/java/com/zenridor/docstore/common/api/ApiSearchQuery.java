/*
 * Search request: free text (or "#" followed by an id) plus attribute pairs that must all match.
 */
package com.zenridor.docstore.common.api;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ApiSearchQuery {
    public String filter;
    public ArrayList<ApiAttributeValue> attributes;
}
