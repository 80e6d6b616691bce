package com.zenridor.docstore.client;

import com.zenridor.docstore.client.gui.AttributesComponent;
import com.zenridor.docstore.common.api.ApiAttributesResult;

import java.util.ArrayList;

/**
 * Supplies attribute names for an AttributesComponent from the REST service.
 */
public class AttributesComponentSource {

    private boolean used;

    public AttributesComponentSource(boolean used) {
        this.used = used;
    }

    public ArrayList<String> getAttributes(String attrName, ArrayList<AttributesComponent.AttrValue> selected) {
        ApiAttributesResult ar = RestClient.getInstance().getAttributes(selected, used);
        return ar.attributes;
    }

    public ArrayList<String> getValues(String attrName) {
        ArrayList<String> vList = new ArrayList<>();
        return vList;
    }
}
