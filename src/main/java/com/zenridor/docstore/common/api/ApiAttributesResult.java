/*
 * Reply listing attribute names; the tests expect them in alphabetical order.
 */
package com.zenridor.docstore.common.api;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ApiAttributesResult {
    public ArrayList<String> attributes = new ArrayList<>();
}
