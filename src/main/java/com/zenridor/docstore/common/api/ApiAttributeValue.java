/*
 * One attribute name with its value, sent in API requests and replies. In a search, an empty value
 * matches any value of that name.
 */
package com.zenridor.docstore.common.api;

public class ApiAttributeValue {
    public String attrName;
    public String attrValue;

    public ApiAttributeValue() {
    }

    public ApiAttributeValue(String attrName, String attrValue) {
        this.attrName = attrName;
        this.attrValue = attrValue;
    }
}
