/*
 * Request for attribute names: the selected name/value pairs, plus whether only names used by
 * matching documents are wanted.
 */
package com.zenridor.docstore.common.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ApiAttributesQuery {
    public List<ApiAttributeValue> selected = new ArrayList<>();
    public boolean used;
}
